/* Stand-in (ad SDK): a frame of the ad server's answer; the app wall reads none of its members. */
package com.mintegral.msdk.base.common.net.response;

public class ResponseFrame {
}
