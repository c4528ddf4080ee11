package com.talranix.thread;

import android.os.Handler;

import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Asks the SMS gateway to send a verification code. smsText carries $vcode$ where the code goes;
 * type is "reg" (registration) or "fpw" (login by code). Posts only what, with obj = the gateway's
 * VCode answer: empty once the code is sent (it goes to the phone alone, and the server checks what
 * the user types); "Y" (reg: phone already registered), "W" (fpw: no account) or "500" (gateway error) as the gateway
 * answers; "EXCEPTION" when the reply cannot be read; null when the request fails.
 */
public class GetMSGCodeThread extends Thread {

    private final Handler handler;
    private final int what;
    private final String phone;
    private final String smsText;
    private final String type;

    public GetMSGCodeThread(Handler handler, int what, String phone, String smsText, String type) {
        this.handler = handler;
        this.what = what;
        this.phone = phone;
        this.smsText = smsText;
        this.type = type;
    }

    @Override
    public void run() {
        byte[] body;
        try {
            body = Net.get("AMAPI/SMSCodeService.aspx?Phone=" + URLEncoder.encode(phone, "UTF-8")
                    + "&Text=" + URLEncoder.encode(smsText, "UTF-8") + "&Type=" + URLEncoder.encode(type, "UTF-8"));
        } catch (IOException e) {
            Net.send(handler, what, null);
            return;
        }
        String answer = "EXCEPTION";
        ArrayList<Map<String, Object>> result = Resolve.getInstance()
                .getList(Resolve.getInstance().parse(new ByteArrayInputStream(body)), "result");
        if (result.size() > 0) {
            Object code = result.get(0).get("code");
            if ("200".equals(code)) {
                answer = (String) result.get(0).get("VCode");
            } else if ("Y".equals(code) || "W".equals(code) || "500".equals(code)) {
                answer = (String) code;
            }
        }
        Net.send(handler, what, answer);
    }
}
