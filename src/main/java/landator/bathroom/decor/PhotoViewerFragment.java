/*
 * Builds one pager page. newInstance packs path, title, caption and caption state into the
 * arguments Bundle and hands over the shared ImageCache. onCreateView fills the views from those
 * arguments and shows the photo at once from the cache, or later through an ImageLoadTask. The
 * caption state lives only in the arguments, which the framework keeps when it restores a
 * fragment, so a toggle survives recreation. The cache reference does not survive, and is fetched
 * again.
 */
package landator.bathroom.decor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of a photo screen: the photo, with its title and caption over it. */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    /**
     * Not part of the arguments, so it is null in a fragment the framework recreated.
     */
    private ImageCache imageCache;
    /**
     * Null until onCreateView runs; before that, setCaptionVisible only records the state.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PATH, path);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(arguments);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle arguments = getArguments();
        String path = arguments.getString(PATH);
        ((TextView) view.findViewById(R.id.photo_title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(arguments.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No fade for the initial state.
        setCaptionVisible(arguments.getBoolean(CAPTION_VISIBLE), false);

        ImageView photo = view.findViewById(R.id.photo);
        if (imageCache == null) {
            // restored with its activity
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag names the path this view waits for; ImageLoadTask shows its result only while
        // the tag still matches.
        photo.setTag(path);
        BitmapDrawable cached = imageCache.load(path, new ImageLoadTask(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // On a hit no task is started, so the tag is cleared here instead.
            photo.setTag(null);
        }
        // a long-press on the photo opens the screen's context menu
        registerForContextMenu(photo);
        return view;
    }

    /** Shows or hides the title and caption; the state is kept with the page's arguments. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate && visible) {
                captionPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
        }
    }
}
