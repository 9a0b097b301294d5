package fi.brataza.androidapp.google.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fi.brataza.androidapp.google.MainActivity;
import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.PushData;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.fragment.TutorialSliderFragment;

/**
 * The launcher: opens the campaign of a notification, the tutorial on the first start,
 * otherwise the main screen
 */
public class StartupActivity extends AppCompatActivity implements TutorialSliderFragment.TutorialFlowListener {

    /**
     * The background images of the tutorial pages
     */
    private static final int[] TUTORIAL_IMAGES = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3};

    /**
     * The dots showing the position of the tutorial pages
     */
    private static final int[] TUTORIAL_DOTS = {R.drawable.dots_1, R.drawable.dots_2, R.drawable.dots_3};

    /**
     * The titles of the tutorial pages
     */
    private static final int[] TUTORIAL_TITLES = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3};

    /**
     * The descriptions of the tutorial pages
     */
    private static final int[] TUTORIAL_DESCRIPTIONS = {R.string.tutorial_description_1, R.string.tutorial_description_2, R.string.tutorial_description_3};

    /**
     * Where the first start is remembered
     */
    private SharedPrefManager mSharedPrefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        mSharedPrefManager = new SharedPrefManager(this);

        // Started from a notification of a campaign
        PushData pushData = (PushData) getIntent().getSerializableExtra(PushData.STARTING_DATA);
        if (pushData != null && pushData.getCampaignId() != null && pushData.getCampaignId().length() > 0) {
            Intent intent = new Intent(this, CampaignActivity.class);
            intent.putExtra(CampaignActivity.CAMPAIGNID, pushData.getCampaignId());
            intent.putExtra(CampaignActivity.DIRECT_START, true);
            startActivity(intent);
            finish();
            return;
        }

        if (mSharedPrefManager.getBoolean(SharedPrefManager.STARTED)) {
            openMain();
        } else if (savedInstanceState == null) {
            showTutorialPage(0);
        }
    }

    /**
     * Shows the tutorial page of the given position
     */
    public final void showTutorialPage(int position) {
        TutorialSliderFragment fragment = TutorialSliderFragment.newInstance(
                TUTORIAL_IMAGES[position],
                getString(TUTORIAL_TITLES[position]),
                getString(TUTORIAL_DESCRIPTIONS[position]),
                TUTORIAL_IMAGES[position],
                TUTORIAL_DOTS[position],
                position,
                position == TUTORIAL_IMAGES.length - 1,
                false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    @Override
    public void onSkip() {
        finishTutorial();
    }

    @Override
    public void onNext(int position, boolean last) {
        if (last) {
            finishTutorial();
        } else {
            showTutorialPage(position + 1);
        }
    }

    /**
     * Remembers that the tutorial was seen and goes on to the main screen
     */
    public final void finishTutorial() {
        mSharedPrefManager.putBoolean(SharedPrefManager.STARTED, true);
        openMain();
    }

    public final void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
