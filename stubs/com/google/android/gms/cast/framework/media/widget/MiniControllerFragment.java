/* Stand-in for Google Play services' MiniControllerFragment
 * (com.google.android.gms.cast.framework.media.widget): a small bar naming the media being cast.
 * Its view holds the title_view and subtitle_view texts the framework's own layout names, found by
 * name in the app's resources, filled from the current session's media metadata. */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class MiniControllerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setId(idNamed("title_view"));
        TextView subtitle = new TextView(getContext());
        subtitle.setId(idNamed("subtitle_view"));
        layout.addView(title);
        layout.addView(subtitle);

        CastSession session = CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
        if (session == null || session.getRemoteMediaClient() == null || !session.getRemoteMediaClient().hasMediaSession()) {
            layout.setVisibility(View.GONE);
        } else {
            MediaMetadata metadata = session.getRemoteMediaClient().getMediaInfo().getMetadata();
            if (metadata != null) {
                title.setText(metadata.getString(MediaMetadata.KEY_TITLE));
                subtitle.setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
            }
        }
        return layout;
    }

    private int idNamed(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }
}
