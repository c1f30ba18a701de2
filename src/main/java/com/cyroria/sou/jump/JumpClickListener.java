/*
 * Dialog listener that launches the tapped jump target and logs the outcome, matching the
 * single-target path in JumpHelper.jumpTo.
 */
package com.cyroria.sou.jump;

import android.content.Context;
import android.content.DialogInterface;

import com.cyroria.sou.log.StatLogger;

final class JumpClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private JumpInfo[] jumpInfos;
    private String query;

    JumpClickListener(Context context, JumpInfo[] jumpInfos, String query) {
        this.context = context;
        this.jumpInfos = jumpInfos;
        this.query = query;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row, and the dialog rows were built from jumpInfos in the same
        // order, so it indexes the matching entry.
        boolean jumpSuccess = JumpHelper.launchJump(this.context, this.jumpInfos[which]);
        // Logs "id|query|extraValue|success", the same format jumpTo uses for a single target.
        StatLogger.log(JumpHelper.pageName, JumpHelper.fromPage, "jumpQuery", this.jumpInfos[which].id + "|" + this.query + "|" + this.jumpInfos[which].extraValue + "|" + jumpSuccess);
    }
}
