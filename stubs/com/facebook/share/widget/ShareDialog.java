// Stand-in for the Facebook SDK's ShareDialog: shares the link through a plain ACTION_SEND chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Sends the quote (if any) and the link as plain text, through the system chooser. */
    public void show(ShareContent content) {
        StringBuilder text = new StringBuilder();
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getQuote() != null) {
            text.append(((ShareLinkContent) content).getQuote());
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) text.append('\n');
            text.append(content.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
