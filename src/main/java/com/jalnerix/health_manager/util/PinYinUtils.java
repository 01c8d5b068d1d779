/*
 * Converts text to toneless lowercase pinyin with pinyin4j, one character at a time;
 * CommonUtil.getFirstLetter uses it for index letters.
 */
package com.jalnerix.health_manager.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtils {

    /**
     * 每个汉字换成不带声调的小写拼音（多音字取第一个读音），其他字符原样保留。
     * 例如 "张三a" -> "zhangsana"。
     */
    public static String getPinYin(String text) {
        StringBuilder builder = new StringBuilder();
        // Null input gives an empty string instead of an exception.
        if (text == null) {
            return builder.toString();
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Works on UTF-16 chars, so a character outside the basic plane is copied as its two
        // halves, unchanged.
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                // 非汉字返回 null
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On this error the character is kept as it is.
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                builder.append(pinyins[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
