// Stand-in for the ByteDance mediation (GroMore) SDK's ad error, which no registry serves.
package com.bytedance.msdk.api;

public class AdError {

    public int thirdSdkErrorCode;

    public String thirdSdkErrorMessage;
}
