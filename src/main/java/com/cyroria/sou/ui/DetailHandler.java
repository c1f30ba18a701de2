/*
 * Drives a ScrollDetailView from messages: 211 and 212 mark a download started or cancelled,
 * broadcast that with the view's position and rebind the state button. 102 only rebinds the
 * button, 0 stores msg.obj as the view's mode, and 1 passes request results on to the view's
 * handleMessage.
 */
package com.cyroria.sou.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.util.AppUtils;

final class DetailHandler extends Handler {

	private ScrollDetailView view;

	DetailHandler(ScrollDetailView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 开始下载
		case 211:
			if (view.app != null) {
				// 处理一下本地查询
				if (AppUtils.isDownloadFinished(view.context.getContentResolver(), view.app.id,view.app.downloadUrl)) {
					view.app.downloadState = 1;
				}
				Intent it = new Intent("download_start");
				it.putExtra("position", view.position);
				view.context.sendBroadcast(it);
				JumpHelper.bindItemIcon(view.app, view.stateButton);
			}
			break;
		// 取消下载
		case 212:
			if (view.app != null) {
				view.app.downloadState = 0;
				Intent it = new Intent("download_cancel");
				it.putExtra("position", view.position);
				view.context.sendBroadcast(it);
				JumpHelper.bindItemIcon(view.app, view.stateButton);
			}
			break;
		// 刷新图标
		case 102:
			if (view.app != null) {
				JumpHelper.bindItemIcon(view.app, view.stateButton);
			}
			break;
		// 模式
		case 0:
			view.mode = (Integer) msg.obj;
			break;
		// 请求结果
		case 1:
			view.handleMessage(msg);
			break;
		}
	}
}
