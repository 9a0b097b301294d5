/*
 * Shows one page of a tutorial slider. newInstance packs the page data into the fragment's
 * arguments, and onCreate unpacks them into fields. onCreateView then either shows only the
 * background image (full screen) or adds a title, a description, a picture and a dots image. Skip
 * and Next taps go to the host's TutorialFlowListener; Next passes the page position and whether
 * this is the last page. The host activity must implement that listener.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.brataza.androidapp.google.R;

public class TutorialSliderFragment extends Fragment {
    public static final String IMAGE = "IMAGE";
    private static final String LAST = "LAST";
    private static final String POSITION = "POSITION";
    private static final String FULLSCREEN = "FULLSCREEN";
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String TUTORIALIMAGE = "TUTORIALIMAGE";
    private static final String DOTSIMAGE = "DOTSIMAGE";

    private int mImage;
    private boolean mLast;
    private int mPosition;
    private boolean mFullScreen;
    private String mTitle;
    private String mDescription;
    private int mTutorialImage;
    private int mDots;
    private TutorialFlowListener mTutorialFlowListener;

    public interface TutorialFlowListener {
        void onSkip();
        void onNext(int position, boolean last);
    }

    /**
     * An empty public constructor lets the framework recreate the fragment; all page data arrives
     * through the arguments instead.
     */
    public TutorialSliderFragment() {

    }

    public static TutorialSliderFragment newInstance(
            int image,
            String title,
            String description,
            int tutorialImage,
            int dots,
            int position,
            boolean last,
            boolean fullScreen) {
        // Arguments survive fragment recreation, unlike constructor parameters.
        TutorialSliderFragment fragment = new TutorialSliderFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE, image);
        args.putBoolean(LAST, last);
        args.putInt(POSITION, position);
        args.putBoolean(FULLSCREEN, fullScreen);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        args.putInt(TUTORIALIMAGE, tutorialImage);
        args.putInt(DOTSIMAGE, dots);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement TutorialFlowListener.
        mTutorialFlowListener = (TutorialFlowListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its Java default: 0, false or null.
        if (getArguments() != null) {
            mImage = getArguments().getInt(IMAGE);
            mLast = getArguments().getBoolean(LAST);
            mPosition = getArguments().getInt(POSITION);
            mFullScreen = getArguments().getBoolean(FULLSCREEN);
            mTitle = getArguments().getString(TITLE);
            mDescription = getArguments().getString(DESCRIPTION);
            mTutorialImage = getArguments().getInt(TUTORIALIMAGE);
            mDots = getArguments().getInt(DOTSIMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_slider, container, false);

        // In full-screen mode the overlay views are hidden and the button labels are blanked. The
        // buttons still get the click listeners set below, so taps keep working.
        if(mFullScreen) {
            rootView.findViewById(R.id.imageViewTutorialImage).setVisibility(View.GONE);
            rootView.findViewById(R.id.textViewTutorialHeader).setVisibility(View.GONE);
            rootView.findViewById(R.id.textViewTutorialDescription).setVisibility(View.GONE);
            rootView.findViewById(R.id.imageViewTutorialDots).setVisibility(View.GONE);
            ((Button) rootView.findViewById(R.id.textViewTutorialNext)).setText("");
            ((Button) rootView.findViewById(R.id.textViewTutorialSkip)).setText("");
        } else {
            ((ImageView) rootView.findViewById(R.id.imageViewTutorial)).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((TextView) rootView.findViewById(R.id.textViewTutorialHeader)).setText(mTitle);
            ((TextView) rootView.findViewById(R.id.textViewTutorialDescription)).setText(mDescription);
            ((ImageView) rootView.findViewById(R.id.imageViewTutorialImage)).setImageResource(mTutorialImage);
            ((ImageView) rootView.findViewById(R.id.imageViewTutorialDots)).setImageResource(mDots);
        }

        ((ImageView) rootView.findViewById(R.id.imageViewTutorial)).setImageResource(mImage);

        rootView.findViewById(R.id.textViewTutorialSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialFlowListener.onSkip();
            }
        });
        rootView.findViewById(R.id.textViewTutorialNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host uses the position and the last-page flag to decide whether to move on
                // or finish the tutorial.
                mTutorialFlowListener.onNext(mPosition, mLast);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached fragment does not keep a reference to its former activity.
        mTutorialFlowListener = null;
    }
}
