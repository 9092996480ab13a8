/*
 * Plain holder for an app id, an app name and a switch value, all stored as strings.
 */
package rendavik.cs.com.rendavik.beans;

/**
 * 今日头条配置
 */
public class TodayConfigInfo {
    private String appId;
    private String appName;
    /**
     * is_switch is text, not a boolean, so callers compare its value themselves.
     */
    private String is_switch;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIs_switch() {
        return is_switch;
    }

    public void setIs_switch(String is_switch) {
        this.is_switch = is_switch;
    }
}
