package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for WeChat's open SDK: the kinds of answers WeChat sends back.
 */
public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
