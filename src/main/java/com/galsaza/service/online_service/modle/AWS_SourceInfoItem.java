package com.galsaza.service.online_service.modle;

import java.io.Serializable;

/**
 * The "source" record of a speaker found through the AWS online service: its build, ids and
 * addresses, as the JSON gives them (text).
 */
public class AWS_SourceInfoItem implements Serializable {
    /**
     * Every field defaults to "" rather than null, so callers can call length() on a missing
     * value. Values stay text, as in the JSON.
     */
    public String date = "";
    public String firmware = "";
    public String hardware = "";
    public String buildType = "";
    public String projectName = "";
    public String uuid = "";
    public String essid = "";
    public String apcli0 = "";
    public String eth2 = "";
    public String tempUuid = "";
    public String a01ControllerCrash = "";
    public String asrTtsCrash = "";
    public String powerTicks = "";
    public String listenPort = "";
}
