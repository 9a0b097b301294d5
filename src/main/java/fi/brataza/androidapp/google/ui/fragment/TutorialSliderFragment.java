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
        fragment.r1(args);
        return fragment;
    }

    @Override
    public void j0(Context context) {
        super.j0(context);

        mTutorialFlowListener = (TutorialFlowListener) context;
    }

    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        if (s() != null) {
            mImage = s().getInt(IMAGE);
            mLast = s().getBoolean(LAST);
            mPosition = s().getInt(POSITION);
            mFullScreen = s().getBoolean(FULLSCREEN);
            mTitle = s().getString(TITLE);
            mDescription = s().getString(DESCRIPTION);
            mTutorialImage = s().getInt(TUTORIALIMAGE);
            mDots = s().getInt(DOTSIMAGE);
        }
    }

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_slider, container, false);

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
                mTutorialFlowListener.onNext(mPosition, mLast);
            }
        });

        return rootView;
    }

    @Override
    public void u0() {
        super.u0();

        mTutorialFlowListener = null;
    }
}
