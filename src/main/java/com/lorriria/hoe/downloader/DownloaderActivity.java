/*
 * Shows the progress of the expansion-file download and opens HOEActivity when no download is
 * needed or when the service reports state 5. onCreate builds the layout and a client stub, then
 * asks the library to start HOEDownloaderService with a pending intent that reopens this screen.
 * onStart connects the stub and onStop disconnects it. Once connected, the service proxy is stored
 * and given this client's messenger. The service's state and progress callbacks then drive the
 * dashboard, the cellular prompt and the pause button, and the buttons send pause, resume and
 * cellular requests back through the proxy.
 */
package com.lorriria.hoe.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lorriria.hoe.Action;
import com.lorriria.hoe.HOEActivity;
import com.lorriria.hoe.MainLooperBlocker;
import com.lorriria.play.egypt.R;

import java.util.Iterator;
import java.util.Set;

public class DownloaderActivity extends Activity implements IDownloaderClient {
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView fractionText;
    private TextView percentageText;
    private TextView averageSpeedText;
    private TextView timeRemainingText;
    private View dashboard;
    View approveCellularView;
    private Button pauseButton;
    private Button wifiSettingsButton;
    /**
     * Tracks what the pause button currently does: true means a tap resumes the download, false
     * means a tap pauses it.
     */
    boolean paused;
    /**
     * Last state written to statusText. It starts at 0, so if the first state reported is also 0
     * the text is never set.
     */
    private int status;

    /**
     * Stays null until onServiceConnected runs, and the button handlers call it, so they assume
     * the service has already connected.
     */
    IDownloaderService downloaderService;

    private IStub downloaderClientStub;

    /**
     * Only calls setText when the state differs from the one already shown, so repeated reports of
     * the same state leave the text alone.
     */
    private void setStatus(int newStatus)
    {
        if (this.status != newStatus)
        {
            this.status = newStatus;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newStatus));
        }
    }

    private void updatePauseButton(boolean paused) {
        this.paused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        pauseButton.setText(stringResourceID);
    }

    private void initViews() {
        // The stub is created here in onCreate so that it already exists when onStart connects it;
        // onStart and onStop both check it for null first.
        downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, HOEDownloaderService.class);
        setContentView(R.layout.download_layout);

        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        fractionText = findViewById(R.id.progressAsFraction);
        percentageText = findViewById(R.id.progressAsPercentage);
        averageSpeedText = findViewById(R.id.progressAverageSpeed);
        timeRemainingText = findViewById(R.id.progressTimeRemaining);
        dashboard = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);
        pauseButton = findViewById(R.id.pauseButton);
        wifiSettingsButton = findViewById(R.id.wifiSettingsButton);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button label flips right away, without waiting for the service to confirm;
                // the next onDownloadStateChanged call resets it to the state the service reports.
                if (paused) {
                    downloaderService.requestContinueDownload();
                } else {
                    downloaderService.requestPauseDownload();
                }
                updatePauseButton(!paused);
            }
        });
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes flag value 1 to the service before asking it to continue, and hides the
                // cellular prompt at once instead of waiting for a state change.
                downloaderService.setDownloadFlags(1);
                downloaderService.requestContinueDownload();
                approveCellularView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        Intent launchIntent = getIntent();
        // The relaunch intent copies the launch action and every category, so a tap on the
        // notification reopens this screen the same way it was first opened. CLEAR_TOP reuses an
        // existing instance instead of stacking a new one.
        Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
        Set<String> launchIntentCategories = launchIntent.getCategories();
        if (launchIntentCategories != null) {
            Iterator<String> categoryIterator = launchIntentCategories.iterator();
            while (categoryIterator.hasNext()) {
                String category = categoryIterator.next();
                intentToLaunchThisActivityFromNotification.addCategory(category);
            }
        }
        int startResult;
        try {
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT),
                    HOEDownloaderService.class);
            // A result of 0 skips the download screen: the main activity starts and this one
            // finishes. Any other result leaves this screen up to wait for callbacks.
            if (startResult == 0) {
                startMainActivity();
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    @Override
    protected void onStart() {
        if (downloaderClientStub != null) {
            downloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (downloaderClientStub != null) {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    final void startMainActivity() {
        startActivity(new Intent(getApplicationContext(), HOEActivity.class));
        // Finishing here removes the download screen from the back stack, so Back from HOEActivity
        // does not return to it.
        finish();
    }

    /**
     * Creates the proxy to the downloader service and passes it this client's messenger so the service can notify
     * this client of changes.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        // Without this registration the service has no messenger to reach this client, and no
        // state or progress callbacks arrive.
        downloaderService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    /**
     * Updates the dashboard, the cellular prompt, the progress bar and the pause button for the new download state.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        setStatus(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        // download state codes sent by the downloader service
        switch (newState) {
            case 1:
                paused = false;
                indeterminate = true;
                break;
            case 3:
            case 2:
                paused = false;
                indeterminate = true;
                break;
            case 4:
                paused = false;
                indeterminate = false;
                break;

            // These states mark the download paused and hide the dashboard, without showing the
            // cellular prompt.
            case 18:
            case 19:
            case 16:
            case 15:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // These states swap the dashboard for the prompt that asks whether to continue over
            // cellular data.
            case 9:
            case 8:
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            case 7:
                paused = true;
                indeterminate = false;
                break;
            case 12:
            case 14:
                paused = true;
                indeterminate = false;
                break;
            case 5:
                // State 5 posts startMainActivity through MainLooperBlocker and returns at once,
                // so none of the view updates below run for it.
                MainLooperBlocker.runOnMainLooper(new Action() {
                    public void run() {
                        startMainActivity();
                    }
                });
                return;
            // An unknown state shows the dashboard with an indeterminate bar and sets the button
            // to resume.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is compared before it is set, so the views are not touched when nothing
        // changed.
        if (dashboard.getVisibility() != newDashboardVisibility) {
            dashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;

        if (approveCellularView.getVisibility() != cellMessageVisibility) {
            approveCellularView.setVisibility(cellMessageVisibility);
        }

        progressBar.setIndeterminate(indeterminate);
        updatePauseButton(paused);
    }

    /**
     * Sets the state of the various controls based on the progressinfo object sent from the downloader service.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        averageSpeedText.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
        timeRemainingText.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // The long byte counts are shifted right by 8 (divided by 256) to fit ProgressBar's int
        // range. Both values shift the same way, so the ratio holds: 1,000,000 total gives max
        // 3906, and 500,000 done gives progress 1953.
        progressBar.setMax((int) (progress.mOverallTotal >> 8));
        progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the unshifted counts with integer division: 500,000 * 100 /
        // 1,000,000 gives "50%".
        percentageText.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        fractionText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

}
