/*
 * Shows one post full screen and chooses a text, PDF, image or video viewer from the post's kind.
 * onCreate resolves the post id from the launching intent. getItem then asks the local database
 * and falls back to requestFromServer when nothing is stored; both paths set the title and use the
 * same kind mapping. The id field is shared with the star button, which reads and writes its state
 * through UserDataController. onPause stops any playing video.
 */
package dlz.app.briefschreibenB1;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dlz.app.briefschreibenB1.app.AppController;
import dlz.app.briefschreibenB1.db.AsyncDb;
import dlz.app.briefschreibenB1.modle.Post;
import dlz.app.briefschreibenB1.utils.ScaleStepDoubleTapListener;
import dlz.app.briefschreibenB1.utils.UserDataController;

import java.io.File;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleItems extends AppCompatActivity implements View.OnClickListener {
    VideoView videoView;
    PhotoDraweeView imageView;
    /**
     * Post id used for the database lookup, the server request and the star state; it is 0 when
     * the intent carries none.
     */
    int id;
    TextView textView;
    LinearLayout toolbar;
    TextView titleView;
    ImageButton back;
    /**
     * Set when a prepared video starts and cleared on completion; onPause checks it.
     */
    boolean isvideo;
    private AppCompatImageButton star;
    /**
     * Toolbar state for image taps: 0 while the toolbar is shown, 1 while it is hidden.
     */
    int flagForButton;
    private AdView mAdView;

    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_item);

        videoView = (VideoView) findViewById(R.id.videoView);
        imageView = (PhotoDraweeView) findViewById(R.id.imageView);
        textView = (TextView) findViewById(R.id.textView);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        star = (AppCompatImageButton) findViewById(R.id.star);

        id= getIntent().getIntExtra("post_id",0);
        // notifications pass the post id as a string
        String postId = getIntent().getStringExtra("post_id");
        if (postId != null) {
            try {
                // Trimming accepts padded values, for example " 42 " gives 42; an unparsable
                // string keeps the earlier value.
                id = Integer.parseInt(postId.trim());
            } catch (NumberFormatException e) {
            }
        }
        // The intent's title shows at once and is replaced when the post loads.
        if(getIntent().getStringExtra("title")!=null)
        {
            titleView.setText(getIntent().getStringExtra("title"));
        }
        back.setOnClickListener(this);
        textView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        flagForButton=0;

        mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

        });
        mAdView.loadAd(adRequest);

        getItem();

        star.setOnClickListener((View v) -> {
            starThis();
            refreshStar();
        });

        // Star state depends only on id, so it is drawn without waiting for the post to load.
        refreshStar();
    }

    private void starThis(){
        UserDataController.star(id);
        refreshStar();
    }

    private void refreshStar() {
        // Only 0 and 1 change the icon; any other value leaves the button as it was last drawn.
        int isStarred = UserDataController.getQuestionStar(id);
        switch (isStarred) {
            case 0:
                star.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_border_black_24dp));
                star.setColorFilter(ContextCompat.getColor(this, R.color.icons));
                break;
            case 1:
                star.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_black_24dp));
                star.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    public void getItem() {
        // View updates happen in onUiThread; onPostExecute does nothing here.
        AsyncDb.getPost(id, new AsyncDb.OnPost<Post>() {
            @Override
            public void onPostExecute(List<Post> posts) {

            }

            @Override
            public void onUiThread(List<Post> posts) {

                // A null or empty result means the post is not stored locally, so it is fetched
                // from the server.
                if (posts != null && !posts.isEmpty()) {

                    Post post = posts.get(0);
                    titleView.setText(post.getTitle());
                    // "0" is text, "1" PDF, "2" image and "3" video; subject holds the text itself
                    // or the path or URL. Any other kind shows only the title.
                    switch (post.getKind()) {
                        case "0":
                            showText(post.getSubject());
                            break;
                        case "1":
                            showPdf(post.getSubject());
                            break;
                        case "2":
                            showImage(post.getSubject());
                            break;
                        case "3":
                            showVideo(post.getSubject());
                            break;
                        default:
                            break;
                    }
                } else {
                    requestFromServer();
                }
            }
        });
    }


    private void requestFromServer() {
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                AppController.url("https://app-server.example//Brief/api/api.php?do=getPost&post_id=" + id),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Uses the first element of the "post" array. An empty array or a
                            // missing key throws JSONException, which is caught and leaves the
                            // screen unchanged.
                            JSONArray jsonArray = jsonObject.getJSONArray("post");
                            JSONObject object = jsonArray.getJSONObject(0);
                            object.getString("level");
                            String title= object.getString("title");
                            String subject= object.getString("subject");
                            object.getString("req_date");
                            String kind= object.getString("kind");
                            titleView.setText(title);
                            // The same mapping as in getItem; an unknown kind shows only the
                            // title.
                            switch (kind){
                                case "0":
                                    showText(subject);
                                    break;
                                case "1":
                                    showPdf(subject);
                                    break;
                                case "2":
                                    showImage(subject);
                                    break;
                                case "3":
                                    showVideo(subject);
                                    break;
                            }

                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // Initial timeout of 0 ms and up to 2 retries, with Volley's default backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest);
    }


    public void showText(String path) {
        textView.setVisibility(View.VISIBLE);
        // For text posts the argument is the content itself, not a path.
        textView.setText(path);
    }

    public void showPdf(String path) {
        pdfView.setVisibility(View.VISIBLE);
        // After trimming, a value starting with "http" is loaded as a URI and anything else as a
        // local file. For example, "/files/a.pdf" goes to fromFile.
        if (path.trim().startsWith("http")) {
            pdfView.fromUri(Uri.parse(path)).load();
        } else {
            pdfView.fromFile(new File(path)).load();
        }
    }

    public void showImage(String path) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnDoubleTapListener(new ScaleStepDoubleTapListener(imageView.getAttacher(), .4f));

        // Each single tap flips the toolbar. The first hides it (flag 0 to 1), and the next shows
        // it again (1 to 0).
        imageView.setOnViewTapListener((View view, float x, float y) -> {
            if(flagForButton==1){
                toolbar.setVisibility(View.VISIBLE);
                flagForButton=0;
            }else{
                toolbar.setVisibility(View.GONE);
                flagForButton=1;
            }
        });
        Glide.with(this).load(path).into(imageView);
    }

    public void showVideo(String path) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(path));
        // Playback starts only once the media is prepared, and isvideo marks it so onPause can
        // stop it.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoView.start();
            isvideo = true;
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            // Clearing isvideo on completion keeps onPause from acting on a finished video.
            videoView.stopPlayback();
            isvideo = false;
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops a playing video when the screen leaves the foreground; onResume does not restart
        // it.
        if (isvideo && videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, and returning true reports it as handled.
        onBackPressed();
        return true;
    }
}
