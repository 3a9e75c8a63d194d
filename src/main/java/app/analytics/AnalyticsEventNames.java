/*
 * Holds the event ID strings passed to the analytics reporter, mostly in view and click pairs plus
 * one log-size metric. The fields are public static but not final, so any code can reassign them.
 */
package app.analytics;

public class AnalyticsEventNames {

    public static String messageListAiAdExposure = "Message_List_No_Event_Super_AI_AD_Exposure";
    public static String messageListAiAdClick = "Message_List_No_Event_Super_AI_AD_Click";

    public static String messageDetailAdViewCount = "Message_Detail_Cloud_Service_Ad_View_Count";
    public static String messageDetailAdClickCount = "Message_Detail_Cloud_Service_Ad_Click_Count";

    public static String superAiIdlePushViewCount = "Super_AI_Idle_Push__View_Count";
    public static String superAiIdlePushPayBtnClickCount = "Super_AI_Idle_Push__Pay_Btn_Click_Count";

    public static String appLogDirSizeKb = "App_Log_Dir_Size_KB";
}
