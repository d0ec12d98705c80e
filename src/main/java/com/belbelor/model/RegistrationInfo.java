/*
 * Bundles login credentials and device identifiers as public fields, which the constructor fills
 * once.
 */
package com.belbelor.model;

public class RegistrationInfo {
    public String Login;
    public String Password;
    public String ReceiverId;
    public String AppId;
    public String Macaddress;
    public boolean UseCommonClientEntity;

    /**
     * The short parameter names map to fields: rid goes to ReceiverId, appid to AppId and mac to
     * Macaddress.
     */
    public RegistrationInfo(String login, String password, String rid, String appid, String mac, boolean useCommonClientEntity){
        Login = login;
        Password = password;
        ReceiverId = rid;
        AppId = appid;
        Macaddress = mac;
        UseCommonClientEntity = useCommonClientEntity;
    }
}
