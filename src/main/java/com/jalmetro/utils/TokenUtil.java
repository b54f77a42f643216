/*
 * Shows a server message to the user, and when it contains the app's token-invalid text, also
 * opens the login screen with the extra "tokenResponse" set to "no".
 */
package com.jalmetro.utils;

import android.content.Context;
import android.content.Intent;

import com.jalmetro.R;
import com.jalmetro.activity.LoginActivity;

public class TokenUtil {

    public void tokenResponse(Context context, String msg) {
        // The token check comes first, so a message containing both texts takes the login path.
        if (msg
                .contains(context.getResources().getString(R.string.token_no))) {
            ToastUtil.showMessage(context, msg);
            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra("tokenResponse", "no"));
        } else if(msg.contains("查询成功")){
        	ToastUtil.showMessage(context, "查询失败");
        	
        }else {
            ToastUtil.showMessage(context, msg);
        }
    }
}
