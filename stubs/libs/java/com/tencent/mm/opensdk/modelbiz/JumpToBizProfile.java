package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's open SDK: a request to open an official account's page in WeChat.
 */
public class JumpToBizProfile {
    private JumpToBizProfile() {
    }

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;

        @Override
        public int getType() {
            return 7;
        }
    }
}
