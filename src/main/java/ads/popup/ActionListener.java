/*
 * Action button click: type 1 starts a download of the dialog's item and type 2 opens it on the
 * web. In every case the dialog then closes.
 */
package ads.popup;

import android.view.View;

import app.download.DownloadReceiver;

final class ActionListener implements View.OnClickListener {

	final ImageDialog owner;

	ActionListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) { 
		if (owner.info.getType() == 1) {
			DownloadReceiver.startDownload(owner.activity, owner.info);
		} else if (owner.info.getType() == 2) {
			DownloadReceiver.openWeb(owner.activity, owner.info);
		}
		owner.dialog.dismiss();
	}
}
