package app.module.business.record;

import com.galbevo.commonbusiness.entity.StaticCommonBean;

/**
 * The server's static configuration, kept by ConfigManager once loaded. A Java class, since
 * callers read the beans both as properties and through their getters.
 */
public class ConfigResult {
    private StaticCommonBean privacyBean;
    private StaticCommonBean agreementBean;
    private StaticCommonBean loginConfigBean;
    private StaticCommonBean hotline;

    /** Forgets the loaded configuration, so the next getConfig asks the server again. */
    public static void clear() {
        ConfigManager.INSTANCE.setCache(null);
    }

    public StaticCommonBean getPrivacyBean() {
        return privacyBean;
    }

    public StaticCommonBean getAgreementBean() {
        return agreementBean;
    }

    public StaticCommonBean getLoginConfigBean() {
        return loginConfigBean;
    }

    public StaticCommonBean getHotline() {
        return hotline;
    }

    private StaticCommonBean willTipBean;

    public StaticCommonBean getWillTipBean() {
        return willTipBean;
    }

    private StaticCommonBean svipAgreement;

    public StaticCommonBean getSvipAgreement() {
        return svipAgreement;
    }

    private StaticCommonBean servicePhone;
    private StaticCommonBean serviceTime;
    private StaticCommonBean patchVersion;

    public StaticCommonBean getServicePhone() {
        return servicePhone;
    }

    public StaticCommonBean getServiceTime() {
        return serviceTime;
    }

    public StaticCommonBean getPatchVersion() {
        return patchVersion;
    }

    private StaticCommonBean wxAliEnterTip;

    public StaticCommonBean getWxAliEnterTip() {
        return wxAliEnterTip;
    }
}
