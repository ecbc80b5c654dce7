/*
 * Shows three downloadable phonics books over looping fish and bubble animations, and downloads,
 * unpacks, opens and deletes them. A book's index into the parallel BOOK_URI, BOOK_FILE and
 * BOOK_IMAGE arrays is its step, stored as the row and download button view ids and read back by
 * click handlers. DownloadAsyncTask saves a zip and, on success, starts UnzipAsyncTask to expand
 * it into a folder named by BOOK_FILE; a book counts as installed while that folder exists.
 * loadContents rebuilds every row from disk after each delete, failed download and finished unzip.
 * The isDownload and isOpenDownloadDialog flags allow one download and one dialog at a time.
 */
package kr.raltevia.phonics;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.raltevia.ui.DefaultActivity;
import kr.raltevia.util.NTHHelper;

public class MainActivity extends DefaultActivity {
    /**
     * Request code passed with every permission request and matched in onRequestPermissionsResult,
     * where any denial closes the activity.
     */
    private final int PERMISSION_REQUEST_ALL = 127;
    private final String DOWNLOAD_SERVER = "http://books.example/";

    /**
     * Zip names on the server; index i here, in BOOK_FILE and in BOOK_IMAGE describes the same
     * book, and this array's length sets how many rows loadContents builds.
     */
    private final String[] BOOK_URI = new String[] {"001.zip","002.zip","003.zip"};
    /**
     * Name of each book's unzipped folder under DOWNLOAD_PATH; the zip is saved beside it as this
     * name plus ".zip" and deleted after unpacking.
     */
    private final String[] BOOK_FILE = new String[] {"001","002","003"};
    private int[] BOOK_IMAGE = {R.mipmap.book1, R.mipmap.book2, R.mipmap.book3};
    /**
     * App-specific downloads directory, set in onCreate before loadContents first reads it; every
     * book zip and folder lives directly under it.
     */
    private String DOWNLOAD_PATH;

    private ImageView imgFish1, imgFish2, imgFish3, imgFish4, imgFish5, imgFish6;

    private ImageView imgBubble1, imgBubble2, imgBubble3, imgBubble4;

    private LinearLayout bookList;
    private CheckBox chkTrash;

    /**
     * True from the moment a download is confirmed until it fails or the unzip finishes; while
     * set, download buttons only show a toast.
     */
    private boolean isDownload = false;
    /**
     * Set while the download confirmation dialog is open, so further download clicks return at
     * once instead of stacking dialogs.
     */
    private boolean isOpenDownloadDialog = false;

    private Dialog closeDialog, deleteDialog, downloadDialog;

    private DownloadAsyncTask downloadAsyncTask;
    private UnzipAsyncTask unzipAsyncTask;

    private AnimationSet set = new AnimationSet(true);
    /**
     * Scratch field reused by getAnimationSet for each translation it builds; the returned sets
     * hold the animations that actually run.
     */
    private TranslateAnimation mAnimation;

    private ArrayList<Integer> aryDelete = new ArrayList<>();

    /**
     * Number of books whose folder exists, counted during loadContents; the trash checkbox is
     * shown only when it is above zero.
     */
    private int downloadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Replaces the thread policy with one that permits all operations, so StrictMode does not
        // penalize disk or network work done on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Permission requests are asynchronous; setup continues, and onRequestPermissionsResult
        // may later finish the activity.
        checkAllPermission();

        DOWNLOAD_PATH = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

        imgFish1 = findViewById(R.id.imgFish1);
        imgFish2 = findViewById(R.id.imgFish2);
        imgFish3 = findViewById(R.id.imgFish3);
        imgFish4 = findViewById(R.id.imgFish4);
        imgFish5 = findViewById(R.id.imgFish5);
        imgFish6 = findViewById(R.id.imgFish6);

        // All fish start hidden; loadAnimation makes each one visible only when its animation
        // starts, some of them after a delay.
        imgFish1.setVisibility(View.GONE);
        imgFish2.setVisibility(View.GONE);
        imgFish3.setVisibility(View.GONE);
        imgFish4.setVisibility(View.GONE);
        imgFish5.setVisibility(View.GONE);
        imgFish6.setVisibility(View.GONE);

        imgBubble1 = findViewById(R.id.imgBubble1);
        imgBubble2 = findViewById(R.id.imgBubble2);
        imgBubble3 = findViewById(R.id.imgBubble3);
        imgBubble4 = findViewById(R.id.imgBubble4);

        imgBubble1.setVisibility(View.GONE);
        imgBubble2.setVisibility(View.GONE);
        imgBubble3.setVisibility(View.GONE);
        imgBubble4.setVisibility(View.GONE);

        chkTrash = findViewById(R.id.chkTrash);

        // On tablets the trash checkbox is resized to 80dp, converted to pixels for this screen's
        // density.
        if(getResources().getBoolean(R.bool.isTablet)) {
            int size = NTHHelper.convertDpToPixel(MainActivity.this, 80f);
            chkTrash.getLayoutParams().width = size;
            chkTrash.getLayoutParams().height = size;
        }

        loadAnimation();
        loadContents();
    }

    /**
     * Starts each decoration's endless animation, staggering some with delayed Handler posts so
     * they don't move in step. Fish 1 and 2 start at once, fish 5 after 3 s, fish 3 after 10 s,
     * fish 4 after 15 s and fish 6 after 20 s; bubbles 1 and 3 start at once, bubble 4 after 1.9 s
     * and bubble 2 after 2.7 s. The Handlers are created on the main thread, so the delayed
     * runnables run there too.
     */
    private void loadAnimation() {
        // Fish 1 crosses from 10% of the parent's width left of its layout position to 110% right
        // of it in 30 s, held 10% down, while bobbing vertically by ±0.5% every 500 ms.
        imgFish1.startAnimation(getAnimationSet(-0.1f, 1.1f, 0.1f, 0.1f, 30000,
                0f, 0f, -0.005f, 0.005f, 500));
        imgFish1.setVisibility(View.VISIBLE);

        imgFish2.startAnimation(getAnimationSet(1.0f, -0.1f, 0.1f, 0.7f, 40000,
                0f, 0f, -0.005f, 0.005f, 1000));
        imgFish2.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgFish3.startAnimation(getAnimationSet(1.0f, 0.3f, 0.5f, 1.1f, 15000,
                        0f, 0f, -0.003f, 0.003f, 400));
                imgFish3.setVisibility(View.VISIBLE);
            }
        },10000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgFish4.startAnimation(getAnimationSet(1.0f, 0.2f, 0.4f, -0.1f, 17000,
                        0f, 0f, -0.003f, 0.003f, 400));
                imgFish4.setVisibility(View.VISIBLE);
            }
        },15000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgFish5.startAnimation(getAnimationSet(1.0f, -0.1f, 0.7f, 0.3f, 22000,
                        0f, 0f, -0.003f, 0.003f, 500));
                imgFish5.setVisibility(View.VISIBLE);
            }
        },3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgFish6.startAnimation(getAnimationSet(1.0f, -0.1f, 0.2f, 0.3f, 28000,
                        0f, 0f, -0.003f, 0.003f, 500));
                imgFish6.setVisibility(View.VISIBLE);
            }
        },20000);

        // Bubbles rise from 110% of the parent's height below their position to 50% above it, with
        // a slight sideways wobble; the trailing true selects the overload that adds the fading
        // alpha.
        imgBubble1.startAnimation(getAnimationSet(0.017f, 0.017f, 1.1f, -0.5f, 9600,
                -0.002f, 0.002f, 0f, 0f, 500, true));
        imgBubble1.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgBubble2.startAnimation(getAnimationSet(0.15f, 0.15f, 1.1f, -0.5f, 7200,
                        -0.002f, 0.002f, 0f, 0f, 600, true));
                imgBubble2.setVisibility(View.VISIBLE);
            }
        },2700);

        imgBubble3.startAnimation(getAnimationSet(0.3f, 0.3f, 1.1f, -0.5f, 5400,
                -0.002f, 0.002f, 0f, 0f, 700, true));
        imgBubble3.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgBubble4.startAnimation(getAnimationSet(0.8f, 0.8f, 1.1f, -0.5f, 5770,
                        -0.002f, 0.002f, 0f, 0f, 500, true));
                imgBubble4.setVisibility(View.VISIBLE);
            }
        },1900);
    }

    /**
     * Builds the movement set with the ten-argument overload and, when blink is true, adds an
     * opaque-to-transparent fade lasting one movement cycle and restarting with it, so each pass
     * along the path fades out once.
     */
    private AnimationSet getAnimationSet(float xf, float xt, float yf, float yt, int moveDuration,
                                         float axf, float axt, float ayf, float ayt, int wobbleDuration,
                                         boolean blink)
    {
        AnimationSet animationSet = getAnimationSet(xf, xt, yf, yt, moveDuration, axf, axt, ayf, ayt, wobbleDuration);

        if (blink) {
            Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(moveDuration);
            animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            animation.setRepeatMode(Animation.RESTART);

            animationSet.addAnimation(animation);
        }

        return animationSet;
    }

    /**
     * Combines two infinite translations in one set: a main path over moveDuration that jumps back
     * to its start each cycle, and a small wobble over wobbleDuration that plays forward then
     * backward. Every value is a fraction of the parent's size, measured from the view's layout
     * position, and both translations apply at once, so the wobble rides on the main path.
     */
    private AnimationSet getAnimationSet(float xf, float xt, float yf, float yt, int moveDuration,
                                         float axf, float axt, float ayf, float ayt, int wobbleDuration)
    {
        AnimationSet animationSet = new AnimationSet(true);

        mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, xf,
                TranslateAnimation.RELATIVE_TO_PARENT, xt,
                TranslateAnimation.RELATIVE_TO_PARENT, yf,
                TranslateAnimation.RELATIVE_TO_PARENT, yt);
        mAnimation.setDuration(moveDuration);
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(TranslateAnimation.RESTART);
        mAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_interpolator));
        animationSet.addAnimation(mAnimation);

        mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, axf,
                TranslateAnimation.RELATIVE_TO_PARENT, axt,
                TranslateAnimation.RELATIVE_TO_PARENT, ayf,
                TranslateAnimation.RELATIVE_TO_PARENT, ayt);
        mAnimation.setDuration(wobbleDuration);
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        animationSet.addAnimation(mAnimation);

        return animationSet;
    }

    /**
     * Rebuilds the book rows from scratch from what is on disk and resets the trash checkbox to
     * unchecked and hidden, so no per-row state carries over between rebuilds. Rows whose folder
     * exists open the book on tap; rows without one offer a download.
     */
    private void loadContents() {
        bookList = findViewById(R.id.bookList);
        bookList.removeAllViews();

        downloadCount = 0;

        chkTrash.setVisibility(View.INVISIBLE);
        chkTrash.setChecked(false);
        // Each toggle walks the rows by index, which matches the book index because rows are added
        // in array order.
        chkTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSound();

                int buttonCount = bookList.getChildCount();

                for (int i = 0; i < buttonCount; i++) {
                    View bookView = bookList.getChildAt(i);
                    File file = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[i]);

                    // Only installed books get a delete button; it is first hidden and disabled,
                    // then re-enabled when the box is checked, so unchecking hides them all again.
                    if (file.exists()) {
                        ImageButton btnDelete = bookView.findViewById(R.id.btnDelete);

                        btnDelete.setVisibility(View.GONE);
                        btnDelete.setEnabled(false);

                        if (chkTrash.isChecked()) {
                            btnDelete.setVisibility(View.VISIBLE);
                            btnDelete.setEnabled(true);

                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playButtonSound();

                                    deleteDialog = new Dialog(MainActivity.this);
                                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    deleteDialog.setCancelable(false);
                                    deleteDialog.setContentView(R.layout.dialog_delete_alert);
                                    deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView txtMessage = deleteDialog.findViewById(R.id.txtMessage);
                                    txtMessage.setText(getString(R.string.do_you_want_to_delete));

                                    ImageButton btnYes = deleteDialog.findViewById(R.id.btnYes);
                                    btnYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            playButtonSound();

                                            // The book index comes from the row's view id, set to
                                            // its position when loadContents built it.
                                            File file = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[bookView.getId()]);

                                            if(file.exists()) {
                                                Log.d("--------", file.getAbsolutePath());
                                                // Folders hold the unzipped files, so they are
                                                // emptied depth-first before they can be removed.
                                                deleteRecursive(file);
                                            }

                                            deleteDialog.dismiss();

                                            // Rebuilding clears the trash mode and turns the
                                            // deleted book's row back into a download row.
                                            loadContents();
                                        }
                                    });

                                    ImageButton btnNo = deleteDialog.findViewById(R.id.btnNo);
                                    btnNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            playButtonSound();

                                            deleteDialog.dismiss();
                                        }
                                    });

                                    deleteDialog.show();
                                }
                            });
                        }
                    }
                }
            }
        });

        LayoutInflater inflater = getLayoutInflater();

        for(int i = 0; i < BOOK_URI.length; i++) {
            View view;

            if(getResources().getBoolean(R.bool.isTablet)) {
                view = inflater.inflate(R.layout.book_tablet, null);
            }
            else {
                view = inflater.inflate(R.layout.book, null);
            }

            // The row id and the download button id both carry the book index; the handlers read
            // the step back from these ids rather than from the loop variable.
            view.setId(i);

            ImageButton btnDownload = view.findViewById(R.id.btnDownload);
            btnDownload.setContentDescription("Download Spotlight on First Phonics Chapter " + (i + 1));
            btnDownload.setId(i);

            ImageButton btnBook = view.findViewById(R.id.btnBook);
            btnBook.setContentDescription("Spotlight on First Phonics Chapter " + (i + 1));
            btnBook.setImageResource(BOOK_IMAGE[i]);

            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            // A book counts as installed when its unzipped folder exists; a leftover zip alone
            // does not count.
            File file = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[i]);

            if (file.exists()) {
                downloadCount++;

                btnDownload.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                /* 내용 보기 */
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playButtonSound();

                        // The step is read from the download button's id, which holds the book
                        // index even though the button is hidden for installed books.
                        int step = btnDownload.getId();

                        openContents(step);
                    }
                });
            }
            else {
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A confirmation dialog is already open, so this click is ignored without
                        // a sound.
                        if(isOpenDownloadDialog == true) {
                            return;
                        }

                        if (isDownload) {
                            Toast.makeText(MainActivity.this, getString(R.string.downloading_file),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            isOpenDownloadDialog = true;

                            playButtonSound();

                            int step = btnDownload.getId();

                            // 파일 사이즈 구하기
                            String url = DOWNLOAD_SERVER + "/" + BOOK_URI[step];

                            downloadDialog = new Dialog(MainActivity.this);
                            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            downloadDialog.setCancelable(false);
                            downloadDialog.setContentView(R.layout.dialog_download_alert);
                            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView txtMessage = downloadDialog.findViewById(R.id.txtMessage);
                            txtMessage.setText(getString(R.string.do_you_want_to_download));
                            // The size lookup is network I/O, so it runs on a plain thread and
                            // posts the result to the UI thread, appending it to the message once
                            // known; the dialog is shown with the plain message meanwhile. A
                            // failed lookup returns -1, which shortFileSize shows as "0".
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int fileSize = getHttpFileSize(url);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtMessage.setText(getString(R.string.do_you_want_to_download) + " (" + shortFileSize(fileSize) +")");
                                        }
                                    });
                                }
                            }).start();

                            ImageButton btnYes = downloadDialog.findViewById(R.id.btnYes);
                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playButtonSound();

                                    int step = btnDownload.getId();

                                    // Set before the task starts, so every download button stays
                                    // blocked for the whole download and unzip.
                                    isDownload = true;
                                    btnDownload.setImageResource(R.mipmap.book_downloading);
                                    btnDownload.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);

                                    // The task receives this row's widgets so it can show progress
                                    // and, on failure, restore the download button; execute passes
                                    // the book index on to doInBackground.
                                    downloadAsyncTask = new DownloadAsyncTask();
                                    downloadAsyncTask.progressBar = progressBar;
                                    downloadAsyncTask.btnDownload = btnDownload;
                                    downloadAsyncTask.btnBook = btnBook;
                                    downloadAsyncTask.execute(step);

                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    // The dialog flag is cleared on both buttons so the next
                                    // download click can open a new dialog.
                                    isOpenDownloadDialog = false;
                                    downloadDialog.dismiss();
                                }
                            });

                            ImageButton btnNo = downloadDialog.findViewById(R.id.btnNo);
                            btnNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playButtonSound();

                                    isOpenDownloadDialog = false;
                                    downloadDialog.dismiss();
                                }
                            });

                            downloadDialog.show();
                        }
                    }
                });
            }

            bookList.addView(view);
        }

        // The trash checkbox is useful only when at least one book is installed.
        if(downloadCount > 0) {
            chkTrash.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the book's unzipped folder path to ContentsActivity under the "path" extra.
     */
    private void openContents(int step) {
        Intent intent = new Intent(this, ContentsActivity.class);
        intent.putExtra("path", DOWNLOAD_PATH + "/" + BOOK_FILE[step]);
        startActivity(intent);
    }

    /**
     * Back never leaves directly: it asks for confirmation, and only the okay button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        playButtonSound();

        closeDialog = new Dialog(this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.setCancelable(false);
        closeDialog.setContentView(R.layout.dialog_close_alert);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton btnOkay = closeDialog.findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSound();

                closeDialog.dismiss();

                // A running download is cancelled first; doInBackground checks isCancelled between
                // reads and then takes its error path, which removes the partial zip, and a
                // cancelled task does not call onPostExecute.
                if(downloadAsyncTask != null) {
                    if (downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadAsyncTask.cancel(true);
                    }
                }

                finish();
            }
        });

        ImageButton btnCancel = closeDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSound();
                
                closeDialog.dismiss();
            }
        });

        closeDialog.show();
    }

    /**
     * 내부 메모리 용량 반환
     *
     * @return 내부 메모리 용량
     */
    private long getAvailableInternalMemorySize() {
        // Free space on the data partition is its count of available blocks times the block size;
        // for example 1,000,000 free blocks of 4,096 bytes give 4,096,000,000 bytes. Both values
        // are held as long, so the product does not overflow for large volumes.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * 기기 OS 버전을 확인하여, 필요한 권한의 사용자 확인이 완료된 상태인지를 판단하는 함수.
     *
     * @param permissions 파라미터로 권한값이 전달된다.
     * @return 권한설정 상태이다.
     */
    private boolean hasPermissions(String... permissions) {

        // Before API 23 permissions are granted at install time, so there is nothing to check; a
        // null array is also treated as granted. Otherwise a single ungranted permission makes the
        // result false.
        if (!isNewPermissionModel() || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
    private boolean isNewPermissionModel() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Asks for storage read and write below API 33 and for the three media read permissions from
     * API 33 on; the version checks exclude each other, so at most one request is made, and only
     * when something is not yet granted.
     */
    private void checkAllPermission() {
        String[] readWriteStorage = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if(!hasPermissions(readWriteStorage)) {
                ActivityCompat.requestPermissions(this, readWriteStorage, PERMISSION_REQUEST_ALL);
            }
        }

        String[] mediaRead = new String[] {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO};

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(mediaRead)) {
                ActivityCompat.requestPermissions(this, mediaRead, PERMISSION_REQUEST_ALL);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ALL: {
                // Any denied permission closes the activity, and the break leaves only the loop.
                // An empty result array, as when the request is interrupted, finishes nothing.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Deletes children before their directory, since a directory must be empty to be removed.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Reports the server's Content-Length for the URL, or -1 when the header is absent or any
     * exception occurs while connecting. It makes a network call, so it is called here only from a
     * background thread.
     */
    private int getHttpFileSize(String httpUrl)
    {
        int iSize = -1;

        try {
            URL url = new URL(httpUrl);

            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.connect();
            iSize = urlConnect.getContentLength();
            urlConnect.disconnect();
        } catch (Exception e) {
            return -1;
        }
        return iSize;
    }

    /**
     * Formats a byte count with units in powers of 1024, where digitGroups is the floor of the log
     * base 1024 and picks the unit. For 5,242,880 bytes, log10 gives about 6.72, divided by about
     * 3.01 that is 2, so the result is 5,242,880 / 1,048,576, shown as "5 MB"; 1,536 bytes gives
     * "1.5 kB". Zero and negative sizes, including -1 from a failed lookup, give "0".
     */
    private String shortFileSize(long byteSize)
    {
        if (byteSize <= 0) return "0";

        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(byteSize) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");

        return decimalFormat.format(byteSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Downloads one book's zip on a worker thread and reports the outcome as a status string. The
     * download button handler fills in its public widget fields before execute; step is set in
     * doInBackground and read again in onPostExecute to locate files.
     */
    class DownloadAsyncTask extends AsyncTask<Integer, Integer, String> {
        public ProgressBar progressBar;
        public ImageButton btnDownload;
        public ImageButton btnBook;
        public int step;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setProgress(0);
            // Keeps the screen on during the transfer; the flag is cleared when the unzip ends.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected String doInBackground(Integer... params) {
            step = params[0];
            String url = DOWNLOAD_SERVER + "/" + BOOK_URI[step];
            String saveFileName = BOOK_FILE[step];

            // 다운로드 폴더 생성
            File dir = new File(DOWNLOAD_PATH);
            // Creates the downloads directory when it is missing, so the zip can be opened for
            // writing.
            if(!dir.exists()){
                dir.mkdir();
            }

            InputStream input = null;
            OutputStream output = null;
            BufferedInputStream buffer = null;

            try {
                URLConnection urlConnection = new URL(url).openConnection();
                urlConnection.connect();

                // A missing or zero Content-Length counts as no usable file on the server;
                // onPostExecute then shows its message and restores the button.
                int fileLength = urlConnection.getContentLength();
                if (fileLength <= 0){
                    isDownload = false;
                    return "NOT_EXISTS_SERVER_FILE";
                }
                else {
                    long availableMemory = getAvailableInternalMemorySize();
                    // Requires two and a half times the zip size to be free, e.g. a 100 MB zip
                    // needs 250 MB; the multiplication widens the int length to double, so it
                    // cannot overflow.
                    double requiredMemory = (fileLength * 2.5);

                    Log.d("---------", "SIZE : " + requiredMemory + " / " + availableMemory);

                    if(availableMemory < requiredMemory){
                        isDownload = false;
                        return "NOT_ENOUGH_MEMORY_SPACE";
                    }
                }

                input = urlConnection.getInputStream();
                buffer = new BufferedInputStream(input, 16 * 1024);
                output = new FileOutputStream(DOWNLOAD_PATH + "/" + saveFileName + ".zip");

                byte data[] = new byte[16 * 1024];
                long total = 0;
                int count;
                while ((count = buffer.read(data)) != -1) {
                    // Cancellation is checked once per chunk; throwing sends it through the catch
                    // below, which deletes the partial zip.
                    if (isCancelled()) throw new IOException("Download cancelled");
                    if(count == 0) continue;
                    total += count;

                    // total is a long, so total * 100 does not overflow for large files; 8 MB
                    // received of 32 MB gives 25.
                    int percent = (int)((total * 100) / fileLength);
                    progressBar.setProgress(percent);

                    output.write(data, 0, count);
                }
            }
            catch (Exception e) {
                // Any failure removes the partial zip, clears the download flag and reports
                // DOWNLOAD_ERROR; the finally block still closes the streams before that value is
                // returned.
                Log.d("--------", "download throw e");

                File book = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[step] + ".zip");

                if(book.exists()) {
                    book.delete();
                }

                e.printStackTrace();

                isDownload = false;
                return "DOWNLOAD_ERROR";
            }
            finally {
                // Runs on every exit, including the early status returns, which happen before any
                // stream is opened, so the null checks skip them.
                Log.d("--------", "download finally");

                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                }
                catch (Exception e) { }

                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                }
                catch (Exception e) { }

                try {
                    if (input != null) {
                        input.close();
                    }
                }
                catch (Exception e) { }
            }

            // Reached only when the read loop ends normally with the whole stream written.
            return "COMPLETED";
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);

            String message = "";

            // COMPLETED matches no case and leaves message empty, which selects the unzip branch
            // below.
            switch (param) {
                case "NOT_EXISTS_SERVER_FILE":
                    message = getString(R.string.NOT_EXISTS_SERVER_FILE);
                    break;

                case "NOT_ENOUGH_MEMORY_SPACE":
                    message = getString(R.string.NOT_ENOUGH_MEMORY_SPACE);
                    break;

                case "DOWNLOAD_ERROR":
                    message = getString(R.string.DOWNLOAD_ERROR);
                    break;
            }

            // On any failure the button goes back to its download image and becomes clickable, a
            // same-named folder is removed, and the rows are rebuilt.
            if (!message.equals("")) {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();

                btnDownload.setImageResource(R.mipmap.book_download);
                btnDownload.setClickable(true);

                File unzipFolder = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[step]);
                if(unzipFolder.exists()) {
                    unzipFolder.delete();
                }

                loadContents();
            }
            else {
                // Success hands the same row widgets and book index to the unzip task, which is
                // the one that clears isDownload.
                unzipAsyncTask = new UnzipAsyncTask();
                unzipAsyncTask.progressBar = progressBar;
                unzipAsyncTask.btnDownload = btnDownload;
                unzipAsyncTask.btnBook = btnBook;
                unzipAsyncTask.execute(step);
            }
        }
    }

    /**
     * Expands a downloaded zip into DOWNLOAD_PATH, where its entries form the book's folder, and
     * deletes the zip afterward. Progress is the running sum of compressed entry sizes over the
     * zip file's length; headers also count in that length, so the sum stays below it.
     */
    class UnzipAsyncTask extends AsyncTask<Integer, Integer, String> {
        public ProgressBar progressBar;
        public ImageButton btnDownload;
        public ImageButton btnBook;
        public int step;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(Integer... params) {
            step = params[0];

            File path = new File(DOWNLOAD_PATH);
            String saveFileName = BOOK_FILE[step];

            File zipFile = null;
            FileOutputStream output = null;
            ZipInputStream input = null;

            try {
                zipFile = new File(DOWNLOAD_PATH + "/" + saveFileName + ".zip");
                input = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));

                long length = zipFile.length();

                long total = 0;

                byte[] buffer = new byte[1024 * 8];

                for (ZipEntry entry; (entry = input.getNextEntry()) != null;) {
                    // Entries are resolved against the download directory, not a book folder, so
                    // the zip's own paths decide where files land.
                    File dir = new File(path, entry.getName());

                    // Reject entries that would be written outside the download folder
                    if (!dir.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                        // Throwing aborts the whole archive; the catch then removes the book's
                        // folder and the finally deletes the zip.
                        throw new IOException("Invalid zip entry: " + entry.getName());
                    }

                    // A directory entry needs itself to exist, a file entry its parent, so nested
                    // files can be written even when the zip lists no directory entries.
                    if(entry.isDirectory()){
                        dir = new File(dir.getAbsolutePath());
                    }
                    else{
                        dir = new File(dir.getParent());
                    }

                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        Log.d("--------", " !dir.isDirectory() && !dir.mkdirs() throe e");
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }

                    if(entry.isDirectory()) {
                        continue;
                    }

                    output = new FileOutputStream(new File(path, entry.getName()));

                    // Reads until the end of the current entry; ZipInputStream returns -1 there
                    // rather than at the end of the archive.
                    for (int c = input.read(buffer); c != -1; c = input.read(buffer)) {
                        output.write(buffer, 0, c);
                    }

                    // For example, once entries compressed to 3 MB of a 12 MB zip are written,
                    // total * 100 / length gives 25.
                    total += entry.getCompressedSize();

                    int percent = (int) (total * 100 / length);
                    progressBar.setProgress(percent);

                    // Closed per entry because output is reassigned for the next one; the finally
                    // block closes only the last stream.
                    output.close();
                }
            }
            catch(Exception e) {
                Log.d("--------", "unzip throw e");

                e.printStackTrace();

                // Removes whatever was extracted, so a half-written book folder is not taken as
                // installed.
                File unzipFolder = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[step]);

                if(unzipFolder.exists()) {
                    deleteRecursive(unzipFolder);
                }

                return "DOWNLOAD_ERROR";
            }
            finally {
                // Runs after success and after the catch, before its return value is delivered:
                // the download flag is released, the zip deleted and the screen flag cleared
                // through runOnUiThread, since window changes are made on the UI thread.
                Log.d("--------", "unzip finally");

                isDownload = false;

                File book = new File(DOWNLOAD_PATH + "/" + BOOK_FILE[step] + ".zip");

                if(book.exists()) {
                    book.delete();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });

                try {
                    if (output != null) {
                        output.close();
                    }
                }
                catch (Exception e) { }

                try {
                    if (input != null) {
                        input.close();
                    }
                }
                catch (Exception e) { }

                try {
                    if (zipFile != null) {
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
                catch (Exception e) { }
            }

            return "COMPLETED";
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);

            // Only the error case shows a message; either way the rows are rebuilt, which turns a
            // finished book into an openable one.
            if (param.equals("DOWNLOAD_ERROR")) {
                Toast.makeText(getBaseContext(), getString(R.string.DOWNLOAD_ERROR), Toast.LENGTH_LONG).show();
            }

            loadContents();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
