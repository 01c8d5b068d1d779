/*
 * Plain getter and setter holder for one served person's profile;
 * SelectGuidanceDetailResult.PersonBean inherits it unchanged.
 */
package com.jalnerix.health_manager.service.bean.res;

/**
 * 服务对象信息。gender：1 男，0 女。
 */
public class QureyPersonResult {
    private String headPic;
    private String nickName;
    private int gender;
    private int age;
    /**
     * CommonUtil.getHeadImg reads this value: 1, 2 and 3 each map to their own head image, and
     * every other value maps to the default image.
     */
    private int relationType;

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }
}
