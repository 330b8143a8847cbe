/*
 * Shows a single tutorial page: one image above one message, both given as resource ids.
 * newInstance stores the ids in fields, onSaveInstanceState writes them to the bundle, and
 * onCreate reads them back. A page rebuilt by the framework from saved state therefore still knows
 * what to show, and onCreateView inflates the layout and fills it.
 */
package com.lorvirio.WakeUpAlarm.viewpagerindicator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;

public final class TutorialFragment extends Fragment
{
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_MESSAGE = "TestFragment:Message";

    private int messageId;
    private int drawableId;

    /**
     * The ids are set directly on fields rather than passed as arguments, so a recreated fragment
     * gets them back only through the saved-state bundle.
     */
    public static TutorialFragment newInstance(final int drawableId, final int messageId)
    {
        final TutorialFragment fragment = new TutorialFragment();
        fragment.drawableId = drawableId;
        fragment.messageId = messageId;

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each key is checked separately; a missing key leaves its field unchanged, which is 0 on
        // a freshly constructed instance.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
        {
            drawableId = savedInstanceState.getInt(KEY_CONTENT);
        }
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_MESSAGE))
        {
            messageId = savedInstanceState.getInt(KEY_MESSAGE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.view_pager_fragment, container, false);

        final TextView textView = ((TextView) view.findViewById(R.id.fragment_message));
        // messageId must be a string resource id, because getString resolves it.
        textView.setText(getString(messageId));

        final ImageView imageView = (ImageView) view.findViewById(R.id.fragment_image_view);
        imageView.setImageResource(drawableId);

        return view;

    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CONTENT, drawableId);
        outState.putInt(KEY_MESSAGE, messageId);
    }
}
