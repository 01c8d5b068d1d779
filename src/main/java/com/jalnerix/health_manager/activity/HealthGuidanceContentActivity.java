/*
 * Screen where a health manager views, fills in and publishes a six-part health guidance for one
 * chat contact, or reopens a published record or a locally saved draft. The bundle's state picks
 * the data source: a person lookup plus six blank default items, a server detail padded with
 * missing defaults, or a stored JSON draft. Each path ends in setHeadAndBodyData, which fills the
 * header and hands guidanceContent to the list adapter. Item text changes arrive as HealthGuidance
 * events and mark the screen edited. Publishing posts the non-empty items and deletes the matching
 * draft, while the overridden finish decides whether leaving offers to save a new LitePal draft.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.BaseAdapter;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.bean.HealthGuidance;
import com.jalnerix.health_manager.bean.HealthGuidanceDraft;
import com.jalnerix.health_manager.bean.Patient;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.req.CustPersonGuidanceReq;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceDetailResult;
import com.jalnerix.health_manager.service.bean.res.UserInfo;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.HealthGuidanceState;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.util.TimeUtil;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class HealthGuidanceContentActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rcContent;
    private Button btnPublish;
    private TextView title;
    private TextView preView;
    private MyAdapter adapter;
    private ImageView userImg;
    /**
     * List shown by the adapter and sent on publish; it starts as an empty list so finish,
     * onMessageEvent and checkItemHaveContent work before any load finishes, and setBodyData later
     * replaces it.
     */
    private List<SelectGuidanceDetailResult.GuidanceContentBean> guidanceContent;
    /**
     * Set once an event changes an item; together with isUpload it decides whether leaving asks to
     * save a draft.
     */
    private boolean isEdited;
    /**
     * Bundle timestamp shown in the title and compared with each draft's createTime in
     * deleteDraft; it is 0 when the key is absent.
     */
    private long guidanceTime;
    private NimUserInfo nimUserInfo;
    private TextView tvName;
    private TextView tvInfo;
    /**
     * Header name: the friend alias when it is non-empty, otherwise the NIM user name.
     */
    private String nimUserName;
    private String accountId;
    private HealthGuidanceState state;
    /**
     * Person data for the header and for drafts, filled by the NEW lookup or by initPersonInfo; it
     * can still be null when save runs, which then writes an empty person.
     */
    private QureyPersonResult personInfo;
    /**
     * Record id for the HISTORY detail request; -1 when the bundle has none.
     */
    private int id;
    /**
     * Draft JSON from the bundle in DRAFT_IN, otherwise an empty string; onClick treats any
     * non-empty value as publishable.
     */
    private String contentJson;
    /**
     * True for published records and after a successful upload, so finish skips the save prompt;
     * cleared again when a HISTORY item is re-edited.
     */
    private boolean isUpload;
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_guidance_content);

        rcContent = findViewById(R.id.rc_content);
        btnPublish = findViewById(R.id.btn_publish);
        tvName = findViewById(R.id.tv_name);
        tvInfo = findViewById(R.id.tv_info);
        userImg = findViewById(R.id.iv_user);

        guidanceContent = new ArrayList<>();

        //获取传过来的数据
        Intent intent = getIntent();
        // All extras come inside one nested bundle under the key that
        // startHealthGuidanceContentActivity uses.
        Bundle bundle = intent.getBundleExtra("bundle");
        nimUserInfo = (NimUserInfo) bundle.getSerializable("nimUserInfo");
        guidanceTime = bundle.getLong("guidanceTime", 0);
        state = (HealthGuidanceState) bundle.getSerializable("state");
        id = bundle.getInt("id", -1);
        contentJson = bundle.getString("contentJson", "");

        //获取用户基本信息
        userInfo = MemoryCache.Instance.getUserInfo();

        // Without nimUserInfo, accountId and nimUserName stay null, so the person lookup, the
        // draft lookups and the header name all get null.
        if (nimUserInfo != null) {
            accountId = nimUserInfo.getAccount();
            Friend friendByAccount = NIMClient.getService(FriendService.class).getFriendByAccount(accountId);
            String alias = friendByAccount.getAlias();
            if (TextUtils.isEmpty(alias)) {
                nimUserName = nimUserInfo.getName();
            } else {
                nimUserName = alias;

            }
        }

        // Registered before data loads so that no item event is missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // initView must run first: it builds the adapter and the title bar's preView, which the
        // initData callbacks and initListener both use.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        btnPublish.setOnClickListener(this);
        preView.setOnClickListener(this);
    }

    private void initData() {
        // Picks the data source from state; any other state loads nothing and leaves the list
        // empty.
        if (state == HealthGuidanceState.NEW) {

            isUpload = false;

            getPersonInfoFromNet();

        } else if (state == HealthGuidanceState.HISTORY) {

            getGuidanceDataFromNet();

            // Published records start as uploaded, so leaving never prompts until an item is
            // re-edited.
            isUpload = true;

        } else if (state == HealthGuidanceState.DRAFT_IN) {

            convertJsonToTarget();

            isUpload = false;
        }

    }

    /**
     * Rebuilds the screen from a stored draft whose JSON has the shape save writes, so doctor,
     * person and items come back as saved. The items are used as stored, without the default
     * padding that checkResult adds.
     */
    private void convertJsonToTarget() {
        Gson gson = new Gson();
        final SelectGuidanceDetailResult target = gson.fromJson(contentJson, SelectGuidanceDetailResult.class);
        initPersonInfo(target);
        setHeadAndBodyData(target);
    }

    /**
     * Copies the person part of a loaded record into personInfo so that a later save can write it
     * back into a draft.
     */
    private void initPersonInfo(SelectGuidanceDetailResult target) {
        personInfo = new QureyPersonResult();

        SelectGuidanceDetailResult.PersonBean person = target.getPerson();
        personInfo.setHeadPic(person.getHeadPic());
        personInfo.setNickName(person.getNickName());
        personInfo.setGender(person.getGender());
        personInfo.setAge(person.getAge());
        personInfo.setRelationType(person.getRelationType());
    }

    private void getGuidanceDataFromNet() {
        // Fetches the published record by id; on success it fills personInfo, pads the items to
        // all six types, then draws the screen. AutoDispose ties the subscription to this
        // activity's lifecycle, and errors are ignored, leaving the list empty.
        Http.getHttpService().selectGuidanceDetail(MemoryCache.Instance.getToken(), userInfo.userCode, "" + id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<BaseResponseBean<SelectGuidanceDetailResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseBean<SelectGuidanceDetailResult> responseBean) {
                        final SelectGuidanceDetailResult result = responseBean.result;

                        initPersonInfo(result);

                        checkResult(result);

                        setHeadAndBodyData(result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Adds a blank default for each of the six types the record lacks, then sorts by type.
     * Example: the record has types 3 and 0; defaults 0 and 3 are removed, leaving 1, 2, 4 and 5,
     * which are appended, and sorting gives 0 to 5. A type that appears twice in the record
     * removes only one default, so both copies stay.
     */
    private void checkResult(SelectGuidanceDetailResult result) {
        List<SelectGuidanceDetailResult.GuidanceContentBean> defaultContents = getContents();
        List<SelectGuidanceDetailResult.GuidanceContentBean> gContents = result.getGuidanceContent();

        for (int i = 0; i < gContents.size(); i++) {
            int type = gContents.get(i).getGuidanceType();
            for (int j = 0; j < defaultContents.size(); j++) {
                if (type == defaultContents.get(j).getGuidanceType()) {
                    // Removing inside the loop is fine here because the break leaves the inner
                    // loop at once.
                    defaultContents.remove(j);
                    break;
                }
            }
        }

        // Appends to the list obtained from getGuidanceContent; setHeadAndBodyData reads the items
        // through the same getter.
        gContents.addAll(defaultContents);

        Collections.sort(gContents, new Comparator<SelectGuidanceDetailResult.GuidanceContentBean>() {
            @Override
            public int compare(SelectGuidanceDetailResult.GuidanceContentBean o1, SelectGuidanceDetailResult.GuidanceContentBean o2) {
                // Ascending by type; for the default types 0 to 5 the difference stays small.
                return o1.getGuidanceType() - o2.getGuidanceType();
            }
        });
    }

    /**
     * NEW path: looks up the person by accountId, then builds a blank record with the six default
     * items and the logged-in doctor's name.
     */
    private void getPersonInfoFromNet() {
        Http.getHttpService().queryPerson(MemoryCache.Instance.getToken(), userInfo.userCode, accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<BaseResponseBean<QureyPersonResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseBean<QureyPersonResult> qureyPersonResultBaseResponseBean) {

                        personInfo = qureyPersonResultBaseResponseBean.result;

                        SelectGuidanceDetailResult result = initPrimaryData(personInfo);

                        setHeadAndBodyData(result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setHeadAndBodyData(SelectGuidanceDetailResult data) {
        //设置抬头数据
        setHeadData(data);

        //设置内容数据
        setBodyData(data.getGuidanceContent());
    }

    /**
     * Replaces the list reference, so later events, uploads and saves act on the loaded items.
     */
    private void setBodyData(List<SelectGuidanceDetailResult.GuidanceContentBean> data) {
        guidanceContent = data;
        adapter.refresh(guidanceContent);
    }

    private void setHeadData(SelectGuidanceDetailResult data) {
        SelectGuidanceDetailResult.PersonBean person = data.getPerson();
        // The name comes from the NIM alias or name, not from the person record.
        tvName.setText(nimUserName);
        // Gender code 1 shows 男 and any other value 女; for example gender 1, age 35 and doctor
        // name D give "男      35岁 【健康管理师  D】".
        String gender = person.getGender() == 1 ? "男" : "女";
        String age = person.getAge() + "岁";
        String doctorName = data.getDoctor().getName();
        tvInfo.setText(gender + "      " + age + " 【健康管理师  " + doctorName + "】");
        RequestOptions glideOptions = CommonUtil.getGlideOptions(this);
        // The picture is chosen from relationType through CommonUtil, not from headPic.
        Glide.with(this).load(CommonUtil.getHeadImg(person.getRelationType())).apply(glideOptions).into(userImg);
    }

    /**
     * Builds a blank record for a new guidance from the six defaults, the doctor name in the
     * cached user info and the looked-up person fields.
     */
    private SelectGuidanceDetailResult initPrimaryData(QureyPersonResult personInfo) {
        SelectGuidanceDetailResult data = new SelectGuidanceDetailResult();

        //添加内容
        List<SelectGuidanceDetailResult.GuidanceContentBean> guidanceContent = getContents();
        data.setGuidanceContent(guidanceContent);

        //添加医生信息
        SelectGuidanceDetailResult.DoctorBean doctorBean = new SelectGuidanceDetailResult.DoctorBean();
        doctorBean.setName(userInfo.doctorName);
        data.setDoctor(doctorBean);

        //添加服务对象信息
        SelectGuidanceDetailResult.PersonBean personBean = new SelectGuidanceDetailResult.PersonBean();
        personBean.setHeadPic(personInfo.getHeadPic());
        personBean.setNickName(personInfo.getNickName());
        personBean.setGender(personInfo.getGender());
        personBean.setAge(personInfo.getAge());
        personBean.setRelationType(personInfo.getRelationType());
        data.setPerson(personBean);
        return data;
    }

    /**
     * Returns a fresh list of the six default items, types 0 to 5, each with a title and no text;
     * every call makes new objects, so callers may change or shrink the result.
     */
    private List<SelectGuidanceDetailResult.GuidanceContentBean> getContents() {
        SelectGuidanceDetailResult.GuidanceContentBean contentBean = null;
        List<SelectGuidanceDetailResult.GuidanceContentBean> dataList = new ArrayList<>();
        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(0, "营养指导");
        dataList.add(contentBean);

        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(1, "烟草使用的指导");
        dataList.add(contentBean);

        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(2, "限制饮酒和戒酒");
        dataList.add(contentBean);

        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(3, "运动指导");
        dataList.add(contentBean);

        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(4, "心理指导");
        dataList.add(contentBean);

        contentBean = new SelectGuidanceDetailResult.GuidanceContentBean(5, "用药指导");
        dataList.add(contentBean);
        return dataList;
    }

    private void initView() {
        initTitleBar();
        // Starts with no data; each load path fills it through refresh.
        adapter = new MyAdapter(this, null, R.layout.item_content_body);
        rcContent.setAdapter(adapter);
        rcContent.setLayoutManager(new LinearLayoutManager(this));

        // Published records cannot be published again from here; the button comes back only after
        // the history edit dialog is confirmed.
        if (state == HealthGuidanceState.HISTORY) {
            btnPublish.setVisibility(View.GONE);
        }

    }

    private void initTitleBar() {
        // The status bar turns white only when dark icons could be set, so the icons stay
        // readable.
        boolean result = StatusBarUtils.setStatusBarFontIconDark(this, true);
        if (result) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        }

        DefaultTitleBar titleBar = new DefaultTitleBar.Builder(this)
                .setViewVisiable(R.id.underline, View.VISIBLE)
                .setViewVisiable(R.id.right_text, View.VISIBLE)
                .setViewVisiable(R.id.title, View.VISIBLE)
                .create();

        title = titleBar.getView(R.id.title);
        // Shows guidanceTime as a date; with no timestamp passed it is 0.
        title.setText(TimeUtil.stampToDate(guidanceTime));

        preView = titleBar.getView(R.id.right_text);
        // Only NEW sets up the preview label and HISTORY hides it; other states keep the
        // visibility the builder set.
        if (state == HealthGuidanceState.NEW) {
            preView.setVisibility(View.VISIBLE);
            preView.setText("预览");
            preView.setTextColor(Color.parseColor("#848AEC"));
        } else if (state == HealthGuidanceState.HISTORY) {
            preView.setVisibility(View.GONE);
        }

        View underline = titleBar.getView(R.id.underline);
        ViewGroup.LayoutParams layoutParams = underline.getLayoutParams();
        // Thins the underline to 1 pixel, since layout param heights are in pixels.
        layoutParams.height = 1;
        underline.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPublish) {
            // A draft that is opened (only a draft comes with contentJson) counts as publishable
            // even if nothing was changed in this session, also after the preview replaced its
            // DRAFT_IN state.
            if (isEdited || !TextUtils.isEmpty(contentJson)) {

                showUploadConfirmDialog();

            } else {
                Toast.makeText(this, "发布的指导项未被编辑过", Toast.LENGTH_SHORT).show();
            }
        } else if (v == preView) {
            // Preview is one-way: the state becomes PREVIEW, and the refresh re-binds the items
            // with their edit icons hidden.
            state = HealthGuidanceState.PREVIEW;
            preView.setVisibility(View.GONE);
            adapter.refresh(guidanceContent);
        }
    }

    /**
     * Asks for confirmation before publishing; only the confirm button uploads.
     */
    private void showUploadConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setText(R.id.tv_content, "发布后的健康指导不可撤销编辑\n确定是否发布？")
                .setContentView(R.layout.dialog_yes_no)
                .show();
        dialog.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传数据
                upLoadData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the doctor code, the contact's account and the current time, together with only the
     * items that have text.
     */
    private void upLoadData() {
        CustPersonGuidanceReq data = new CustPersonGuidanceReq();
        data.setDoctorCode(userInfo.userCode);
        data.setPersonCode(nimUserInfo.getAccount());
        data.setGuidanceTime(System.currentTimeMillis());
        List<CustPersonGuidanceReq.GuidanceContentBean> bodyData = new ArrayList<>();

        //过滤掉没有内容的数据

        for (int i = 0; i < guidanceContent.size(); i++) {
            SelectGuidanceDetailResult.GuidanceContentBean content = guidanceContent.get(i);
            CustPersonGuidanceReq.GuidanceContentBean target = new CustPersonGuidanceReq.GuidanceContentBean();
            String message = content.getGuidanceContent();
            // Empty items are dropped; for example, of six items where only types 0 and 3 have
            // text, two are sent.
            if (!TextUtils.isEmpty(message)) {
                target.setGuidanceContent(message);
                target.setGuidanceTitle(content.getGuidanceTitle());
                target.setGuidanceType(content.getGuidanceType());
                bodyData.add(target);
            }
        }
        data.setGuidanceContent(bodyData);
        Http.getHttpService().custPersonGuidance(MemoryCache.Instance.getToken(), userInfo.userCode, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<BaseResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean baseResponseBean) {
                        // On success the local draft for this guidance time is removed before the
                        // completion closes the screen.
                        deleteDraft();
                        Toast.makeText(HealthGuidanceContentActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open and isUpload keeps its value, so the
                        // user can retry or be asked to save.
                        Log.e("TAG", String.valueOf(e.getMessage()));
                        Toast.makeText(HealthGuidanceContentActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Set before finish so that the overridden finish closes without the save
                        // prompt.
                        isUpload = true;
                        finish();
                    }
                });
    }

    /**
     * For every Patient row with this accountId, removes each draft whose createTime equals
     * guidanceTime; with no match, nothing is deleted.
     */
    private void deleteDraft() {
        //先进行本地数据库中的删除
        List<Patient> patients = LitePal.where("personCode = ?", accountId).find(Patient.class);
        for (int i = 0; i < patients.size(); i++) {
            Patient patient = patients.get(i);
            List<HealthGuidanceDraft> drafts = patient.getDrafts();
            for (int j = 0; j < drafts.size(); j++) {
                HealthGuidanceDraft guidanceDraft = drafts.get(j);
                if (guidanceDraft.getCreateTime() == guidanceTime) {
                    guidanceDraft.delete();
                }
            }
        }
    }

    /**
     * Editing a published item needs confirmation first. On confirm the preview and publish
     * controls come back and isUpload is cleared, so the edit can be published or saved as a
     * draft. State stays HISTORY, so each further edit asks again.
     */
    private void showHistoryEditConfirmDialog(final int type, final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setText(R.id.tv_content, "编辑并保存历史健康指导会另存为新的健康指导，原健康指导不会改变。")
                .setContentView(R.layout.dialog_yes_no)
                .show();

        dialog.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到编辑页面
                preView.setVisibility(View.VISIBLE);
                preView.setText("预览");
                preView.setTextColor(Color.parseColor("#848AEC"));
                btnPublish.setVisibility(View.VISIBLE);
                isUpload = false;
                HealthGuidanceItemEditActivity.startHealthGuidanceItemEditActivity(HealthGuidanceContentActivity.this, type, message);
                dialog.dismiss();
            }
        });
    }

    /**
     * Callers pass a bundle with nimUserInfo, guidanceTime, state and, as needed, id or
     * contentJson.
     */
    public static void startHealthGuidanceContentActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, HealthGuidanceContentActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HealthGuidance event) {
        for (int i = 0; i < guidanceContent.size(); i++) {
            if (guidanceContent.get(i).getGuidanceType() == event.getType()) {
                guidanceContent.get(i).setGuidanceContent(event.getMessage());
                isEdited = true;
            }
        }
        adapter.refresh(guidanceContent);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close goes through here. When some item has text, nothing was uploaded and an edit
        // happened, the save dialog appears instead of closing; otherwise the screen closes at
        // once. For example, an untouched published record has isUpload true and closes.
        if (checkItemHaveContent()) {
            if (!isUpload && isEdited) {
                showExitConfirmDialog();
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * True as soon as one item has non-empty text; false for an empty list.
     */
    private boolean checkItemHaveContent() {
        for (int i = 0; i < guidanceContent.size(); i++) {
            String content = guidanceContent.get(i).getGuidanceContent();
            if (!TextUtils.isEmpty(content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Confirm saves a draft and closes; cancel only dismisses and keeps the screen open.
     */
    private void showExitConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setContentView(R.layout.dialog_yes_no)
                .show();

        dialog.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                // Calls the base finish directly, because the override here would show this dialog
                // again.
                HealthGuidanceContentActivity.super.finish();
                dialog.dismiss();
            }
        });
    }

    //保存本地
    private void save() {

        // Serialises the doctor, the person and the current items in the shape convertJsonToTarget
        // reads back, and stores the result as a new draft.
        SelectGuidanceDetailResult data = new SelectGuidanceDetailResult();

        SelectGuidanceDetailResult.DoctorBean doctor = new SelectGuidanceDetailResult.DoctorBean();
        doctor.setName(userInfo.doctorName);

        data.setDoctor(doctor);

        SelectGuidanceDetailResult.PersonBean person = new SelectGuidanceDetailResult.PersonBean();
        // With no person data yet, an empty PersonBean is written.
        if (personInfo != null) {
            person.setHeadPic(personInfo.getHeadPic());
            person.setNickName(personInfo.getNickName());
            person.setGender(personInfo.getGender());
            person.setAge(personInfo.getAge());
            person.setRelationType(personInfo.getRelationType());
        }

        data.setPerson(person);

        data.setGuidanceContent(guidanceContent);

        Gson gson = new Gson();
        String json = gson.toJson(data);

        //获取数据库存储对象
        Patient writePatient = null;
        List<Patient> patients = LitePal.where("personCode = ?", accountId).find(Patient.class);
        // Reuses the patient row only when exactly one matches; no match or several matches give a
        // new Patient for this accountId.
        if (patients != null && patients.size() == 1) {
            writePatient = patients.get(0);
        } else {
            writePatient = new Patient();
            writePatient.setPersonCode(accountId);
        }

        HealthGuidanceDraft draft = new HealthGuidanceDraft();
        draft.setContentJson(json);
        // Each save makes a new draft row stamped with the current time; earlier drafts stay.
        draft.setCreateTime(System.currentTimeMillis());
        draft.setPatient(writePatient);
        draft.save();
        writePatient.save();
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    /**
     * Binds the title, text and edit icon of each item, reading the activity's state when binding
     * and again when the icon is tapped.
     */
    class MyAdapter extends BaseAdapter<SelectGuidanceDetailResult.GuidanceContentBean> {

        public MyAdapter(Context context, List<SelectGuidanceDetailResult.GuidanceContentBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(final ViewHolder holder, final List<SelectGuidanceDetailResult.GuidanceContentBean> datas, final int position) {
            holder.setText(R.id.tv_item_name, datas.get(position).getGuidanceTitle());
            String guidanceContent = datas.get(position).getGuidanceContent();
            // Null text shows as an empty string.
            if (TextUtils.isEmpty(guidanceContent)) {
                guidanceContent = "";
            }
            holder.setText(R.id.tv_content, guidanceContent);
            ImageView imageView = holder.getView(R.id.iv_edit);
            // In PREVIEW the edit icon is hidden and no listener is set.
            if (state == HealthGuidanceState.PREVIEW) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State is read at tap time, so HISTORY items go through the confirm
                        // dialog and all others open the editor at once.
                        if (state == HealthGuidanceState.HISTORY) {
                            showHistoryEditConfirmDialog(datas.get(position).getGuidanceType(), datas.get(position).getGuidanceContent());
                        } else {
                            HealthGuidanceItemEditActivity.startHealthGuidanceItemEditActivity(HealthGuidanceContentActivity.this, datas.get(position).getGuidanceType(), datas.get(position).getGuidanceContent());
                        }
                    }
                });
            }
        }
    }
}
