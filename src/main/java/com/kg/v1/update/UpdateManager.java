/*
 * Checks for a newer version and shows the offer. checkUpdate sends this build's versionCode to
 * the upgrade endpoint and hands the JSON reply to the caller's listeners. The caller passes the
 * reply's data to showUpdateDialog, which reports that the dialog was shown. The dialog has the
 * version line, the description if any, and an ok button that opens the download url.
 */
package com.kg.v1.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.toolbox.ParamsJsonRequest;
import com.mirovex.v1.app.AppContext;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.ui.DialogHelper;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for the newest version, and offers it: the reply's data holds versionCode,
 * versionName, description and the download url.
 */
public class UpdateManager {

    public void checkUpdate(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", String.valueOf(AppUtil.getVersionCode(AppContext.getContext())));
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.upgradeUrl, params, listener, errorListener);
        // The tag lets the request be found on the shared queue, for example to cancel it by tag.
        request.setTag("UpdateManager");
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Confirming opens the download url. force keeps the dialog up until the user confirms.
     */
    public void showUpdateDialog(final Activity activity, final JSONObject data, boolean force) {
        // A finishing activity can't show a dialog, so in that case nothing is shown or reported.
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        StatisticsManager.getInstance().reportAppUpgradeDialogShow();
        // versionName 2.1 with an empty description gives only the version line; a description
        // adds a second line.
        String message = activity.getString(R.string.kg_about_version_new, data.optString("versionName"))
                + (TextUtils.isEmpty(data.optString("description")) ? "" : "\n" + data.optString("description"));
        DialogHelper.showConfirmDialog(activity, message, activity.getString(R.string.kg_common_ok),
                force ? null : activity.getString(R.string.kg_common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                }, null, !force);
    }
}
