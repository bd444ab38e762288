/*
 * Holds the shared string vocabulary between the C# side and the Android wrappers: result codes,
 * message keys for UnitySendMessage, keys for the synchronous getters, and callback names. Because
 * BaseJavaWrapper matches keys with a Java switch on strings, every value must equal what the
 * other side sends, character for character and with the same case. A key is only acted on where a
 * switch case lists it.
 */
package com.quadarix.proxysdkandroidlibrary;

public class Const {
    public static final String TAG = "CrazyFox:";

    //android端错误名称
    public static final String RESULT_NETWORK_ERROR = "network_error";
    public static final String RESULT_CANCELED = "canceled";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_ALREADY_SUBS = "already_subs";
    public static final String RESULT_IAB_NOT_SETUP = "iab_not_setup_complete";
    public static final String RESULT_GET_SKY_DETAILS_FAILED = "get_skuDetails_failed";
    public static final String RESULT_NOT_FEATURE_TYPE = "not_feature_type";
    public static final String RESULT_SKU_DETAIL_LIST_EMPTY = "skuDetailsList_is_empty";
    public static final String RESULT_FAILED = "failed";
    //android端关闭和开启android的log输出
    public static final String CF_Native_Log_ON = "CF_Native_Log_ON";
    public static final String CF_Native_Log_OFF = "CF_Native_Log_OFF";

    //C#端测试取值
    public static final String TEST_GET_STRING_VALUE = "TEST_GET_STRING_VALUE";
    public static final String TEST_GET_BOOL_VALUE = "TEST_GET_BOOL_VALUE";
    public static final String TEST_GET_INT_VALUE = "TEST_GET_INT_VALUE";

    //==========广告模块 start================
    //广告管理   创建广告
    public static final String NC_ADS_Create_ADS = "NC_ADS_Create_ADS";
    //广告管理   加载广告
    public static final String NC_ADS_Load_ADS = "NC_ADS_Load_ADS";
    /**
     * Sent to the same loadAds branch as NC_ADS_Load_ADS, so both keys behave the same.
     */
    public static final String NC_ADS_Load_ADS2 = "NC_ADS_Load_ADS2";
    //广告管理   检测广告是否加载成功
    public static final String NC_ADS_ISReady = "NC_ADS_ISReady";
    //广告管理   显示广告
    public static final String NC_ADS_Show_ADS = "NC_ADS_Show_ADS";
    //广告管理   广告静音或者不静音
    public static final String NC_ADS_MUTED = "NC_ADS_MUTED";
    //UMP起来展示
    public static final String NC_SHOW_UMP_CONSENT = "NC_SHOW_UMP_CONSENT";
    // appLovin 展示隐私界面
    public static final String NC_ADS_CONSENT_FLOW = "NC_ADS_CONSENT_FLOW";

    // ====广告 UC 和  C# api 模块｛私有｝
    //Unity层    Google User Messaging Platform 同意表单失败回调
    public static final String CC_ADS_ConsentForm_Fail = "CC_ADS_ConsentForm_Fail";
    //Unity层    广告数据
    public static final String CC_ADS_GDPR_DATA = "CC_ADS_GDPR_DATA";
    //Unity    测试广告       无回调
    public static final String NC_ADS_Lauch_TEST = "NC_ADS_Lauch_TEST";
    //==========广告模块 end================


    //===========性能模块 start===============
    //Firebase  设置用户Id    无回调
    public static final String NS_Set_Firebase_UseId = "NS_Set_Firebase_UseId";
    //Firebase  设置记录    无回调
    public static final String NS_Set_Firebase_Log = "NS_Set_Firebase_Log";
    //===========性能模块 end================

    //=========支付模块 start=================
    //获取GooglePlay结算采用的是哪个国家的货币
    public static final String CC_GET_GooglePlayCountryCode = "CC_GET_GooglePlayCountryCode";
    //从Messenger跳转到应用商店
    public static final String CC_GOTO_PlayStore_Messenger = "CC_GOTO_PlayStore_Messenger";
    //==========支付模块 end================

   // 拉起应用市场好评窗口模块 未回调
    public static final String CC_OPEN_GOOGLE_PLAY_APP_REVIEW = "CC_OPEN_GOOGLE_PLAY_APP_REVIEW";

    /**
     * Handled by passing param to AliyunWrapper.ReportAction.
     */
    public static final String NC_ALIYUN_REPORT = "NC_ALIYUN_REPORT";

    /**
     * Callback names in the same CC_ style. Their values equal their names, so both sides must
     * spell them exactly as written, including "Attributton".
     */
    public static final String CC_ADS_Click_Reward ="CC_ADS_Click_Reward";

    public static final String CC_ADS_Close_Reward ="CC_ADS_Close_Reward";

    public static final String CC_ADS_Display_Fail ="CC_ADS_Display_Fail";
    public static final String CC_ADS_Display_Succ ="CC_ADS_Display_Succ";
    public static final String CC_ADS_Loaded_Fail ="CC_ADS_Loaded_Fail";
    public static final String CC_ADS_Loaded_Succ ="CC_ADS_Loaded_Succ";
    public static final String CC_ADS_Revenue_Reward ="CC_ADS_Revenue_Reward";
    public static final String CC_ADS_UserEarnedReward ="CC_ADS_UserEarnedReward";

    public static final String CC_Adjust_Attributton_Changed ="CC_Adjust_Attributton_Changed";

}
