package com.solrinex.wk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesUtilsTest {

    @Test
    public void bodyAndRepliesRoundTripThroughDes() throws Exception {
        DesUtils des = new DesUtils();
        // lengths around the 8-byte block, and text in several bytes per character
        for (String value : new String[]{"", "1", "1234567", "12345678", "完善资料", "店铺：小明便利店 #1&a=b"}) {
            JSONObject json = new JSONObject();
            json.put("phone", "13800138000");
            json.put("value", value);
            String body = AllPublic.jsonDesPackaging(json);
            assertTrue(body, body.matches("([0-9A-F]{16})+"));
            assertEquals(json.toString(), des.strDec(body, DesUtils.key1, DesUtils.key2, DesUtils.key3));
        }
        // replies are plain while isDES is off and are decrypted when it is on
        String reply = "{\"code\":\"0\",\"data\":\"用户\"}";
        assertEquals(reply, AllPublic.jsonDesDecode(reply));
        DesUtils.isDES = true;
        try {
            assertEquals(reply, AllPublic.jsonDesDecode(des.strEnc(reply, DesUtils.key1, DesUtils.key2, DesUtils.key3)));
        } finally {
            DesUtils.isDES = false;
        }
    }
}
