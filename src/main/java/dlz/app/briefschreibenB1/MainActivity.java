/*
 * Builds the app's main screen, which applies a saved language, plays a splash logo sequence, and
 * shows a level card, store links and a rating prompt that returns every two weeks. Tapping the
 * card shrinks it with a spring, loads that level's posts from the local database and from a
 * server into two shared lists, and flips the card panel away to show a searchable list. Back or
 * up flips the panel back and empties the lists a moment later. The list field is what the adapter
 * displays and allList keeps the unfiltered posts that search reads. The inlist and wait flags tie
 * the menu, back navigation and the flip animation together.
 */
package dlz.app.briefschreibenB1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.Explode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import dlz.app.briefschreibenB1.adapters.listListAdapter;
import dlz.app.briefschreibenB1.app.AppController;
import dlz.app.briefschreibenB1.db.AsyncDb;
import dlz.app.briefschreibenB1.modle.Post;
import dlz.app.briefschreibenB1.utils.FlipListener;
import dlz.app.briefschreibenB1.utils.IsInternetActive;
import dlz.app.briefschreibenB1.utils.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single screen holds the level cards, the post list with search, and the splash logo. flip()
 * switches between the cards and the list.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    ScrollView body;
    ImageView logo;
    RelativeLayout levels_container, list_container, logol;
    RelativeLayout noNetwork;
    CardView b1;
    TextView b1_text;
    LinearLayout header;
    AppCompatImageButton arrow;
    /**
     * One 0-to-1 animator is reused by every flip; flip() swaps its listeners before each run.
     */
    ValueAnimator mFlipAnimator;

    /**
     * Unfiltered posts for the current level; the search filter copies matches from here into
     * list.
     */
    private List<Post> allList = new ArrayList<>();
    /**
     * Backing list of the adapter, passed by reference in onCreate, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<Post> list = new ArrayList<>();
    /**
     * Tag of the tapped level card, "0" until a card is tapped; an empty search query reloads this
     * level.
     */
    String level;
    private listListAdapter adapter;
    RecyclerView recyclerview;
    /**
     * inlist is true while the post list is the active panel; wait is true while a flip runs, and
     * back exits only when both are false.
     */
    boolean wait, inlist;
    Toolbar toolbar;
    SearchView searchView;
    Locale locale;
    String ln;
    /**
     * True between onResume and onPause, and also cleared by the connectivity callback; the
     * favourites item opens only while it is true.
     */
    private boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Content transitions must be requested before setContentView, so this runs first.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature( Window.FEATURE_CONTENT_TRANSITIONS );
            getWindow().setEnterTransition( new Explode() );
            getWindow().setExitTransition( new Explode() );
        }
        // The stored value "0" means no language was chosen, so the device default is kept;
        // otherwise it is a code written by the language dialog, such as "de".
        ln = PreferenceManager.getDefaultSharedPreferences( this ).getString( "ln", "0" );
        if (ln.equals( "0" )) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale( ln );
        }
        // The locale is applied before setContentView so that strings in the inflated layout and
        // the toolbar title use the chosen language.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            Locale.setDefault( locale );
            Resources resources = getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            // Configuration.setLocale exists from API 17; older versions take the public locale
            // field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                config.setLocale( locale );
            else
                config.locale = locale;
            resources.updateConfiguration( config, resources.getDisplayMetrics() );

        } else {
            Locale.setDefault( locale );
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.setLocale( locale );
            resources.updateConfiguration( config, resources.getDisplayMetrics() );
        }
        setContentView( R.layout.activity_main );
        FirebaseAnalytics.getInstance( this );
        MobileAds.initialize( this, getString( R.string.appid ) );
        FirebaseMessaging.getInstance().subscribeToTopic( "ALLusers" );
        logo = (ImageView) findViewById( R.id.logo );
        logol = (RelativeLayout) findViewById( R.id.logol );
        level = "0";

        toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setTitle( R.string.app_name );
        // The up button is shown even on the card screen, with a close icon; onSupportNavigateUp
        // then closes the activity from there.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        toolbar.setNavigationIcon( ContextCompat.getDrawable( this, R.drawable.ic_close ) );

        list_container = (RelativeLayout) findViewById( R.id.list_container );
        recyclerview = (RecyclerView) findViewById( R.id.recyclerview );

        levels_container = (RelativeLayout) findViewById( R.id.levels_container );

        noNetwork = (RelativeLayout) findViewById( R.id.nonetcontainer );
        b1 = (CardView) findViewById( R.id.b1 );
        header = (LinearLayout) findViewById( R.id.header );
        body = (ScrollView) findViewById( R.id.body );
        arrow = (AppCompatImageButton) findViewById( R.id.arrow );
        b1.setOnClickListener( this );
        b1_text = (TextView) findViewById( R.id.b1_text );
        // The text is "B1", a line separator and a space; styling from index 2 to the end leaves
        // only "B1" at full size. With "\n" as separator the length is 4, so the span covers
        // indexes 2 to 4.
        String b1tv = "B1" + System.getProperty( "line.separator" ) + " ";
        b1_text.setText( beautify( b1tv, 2, b1tv.length() ) );
        mFlipAnimator = ValueAnimator.ofFloat( 0f, 1f );
        LinearLayoutManager mManager = new LinearLayoutManager( this );
        recyclerview.setLayoutManager( mManager );
        // The adapter holds the same list instance that getList, the server response and the
        // search filter later change.
        adapter = new listListAdapter( getActivity(), list );
        recyclerview.setAdapter( adapter );
        intro();
        header.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the body's visibility; the arrow points up when the body is collapsed
                // and down when it is shown.
                body.setVisibility( body.getVisibility() == View.GONE ? View.VISIBLE : View.GONE );
                if (body.getVisibility() == View.GONE) {
                    arrow.setImageDrawable( getResources().getDrawable( R.drawable.ic_keyboard_arrow_up_black_24dp ) );
                } else {
                    arrow.setImageDrawable( getResources().getDrawable( R.drawable.ic_keyboard_arrow_down_black_24dp ) );
                }
            }
        } );

        // Each button opens the store page for its own package id through rateUs.
        findViewById( R.id.writealitter ).setOnClickListener( view -> rateUs( "com.writealitter" ) );
        findViewById( R.id.schreibena1 ).setOnClickListener( view -> rateUs( "com.brief.schreibena1" ) );
        findViewById( R.id.schreibena2 ).setOnClickListener( view -> rateUs( "com.Brief.schreibenA2" ) );
        findViewById( R.id.schreibenb2 ).setOnClickListener( view -> rateUs( "dlz.app.briefschreibenB1" ) );
        findViewById( R.id.schreibenc1 ).setOnClickListener( view -> rateUs( "com.Brief.schreibenC1" ) );
        findViewById( R.id.wortaufdeutsch ).setOnClickListener( view -> rateUs( "com.wortaufdeutsch" ) );
        findViewById( R.id.germanlibrary ).setOnClickListener( view -> rateUs( "com.germanlibrary" ) );

        // initRate decides from the stored time whether the rating prompt is visible.
        initRate();

        // swallow clicks so the views below the no-network overlay stay inactive
        noNetwork.setOnClickListener( view -> {

        } );
    }

    /**
     * Opens a store page for packageName; null falls back to this app's own package id.
     */
    private void rateUs(String packageName) {
        if (packageName == null)
            packageName = "dlz.app.briefschreibenB1";
        Uri uri = Uri.parse( "market://details?id=" + packageName );
        Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
        // NO_HISTORY keeps the store screen off this back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK open it in its own task.
        goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
        try {
            startActivity( goToMarket );
        } catch (ActivityNotFoundException e) {
            startActivity( new Intent( Intent.ACTION_VIEW,
                    Uri.parse( "http://play.google.com/store/apps/details?id=" + packageName ) ) );
        }
    }

    protected AppCompatActivity getActivity() {
        return MainActivity.this;
    }

    /**
     * Shrinks the characters from start to end to 40% of their size and recolours them with the
     * same range. The inclusive flags mean text later inserted at either edge takes the style too.
     */
    public Spannable beautify(String text, int start, int end) {
        Spannable sb = new SpannableStringBuilder( text );
        sb.setSpan( new RelativeSizeSpan( 0.4f ), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        sb.setSpan( new ForegroundColorSpan( Color.parseColor( "#FFECB3" ) ), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        return sb;
    }

    @Override
    public void onClick(final View view) {
        // The card's tag must be set; it becomes the level string used in the database query, the
        // request URL and the toolbar title.
        level = view.getTag().toString();
        inlist = true;
        // This blocks back navigation until the flip to the list finishes and flip() resets wait to
        // false.
        wait = true;
        // Loading starts before the animation, so posts can arrive while the card is still
        // shrinking.
        getList( level );
        Spring cardSpring = SpringSystem.create().createSpring();
        // The spring runs from 1 to 0 and the scale is 1 - val * 0.5, so the card goes from full
        // size to half: val 1 gives 1.0, 0.5 gives 0.75, 0 gives 0.5.
        cardSpring.setCurrentValue( 1 );
        cardSpring.addListener( new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float val = (float) spring.getCurrentValue();
                float scale = 1f - (val * 0.5f);
                view.setScaleX( scale );
                view.setScaleY( scale );
                // The flip starts once, when the spring has settled at 0.
                if (spring.isAtRest()) {
                    flip( levels_container, list_container );
                    // Rebuilding the menu shows the search item, because inlist is already true.
                    invalidateOptionsMenu();
                    // The title becomes the upper-cased level tag.
                    getSupportActionBar().setTitle( level.toUpperCase() );
                    toolbar.setNavigationIcon( ContextCompat.getDrawable( getActivity(), R.drawable.ic_arrow_back ) );
                }
            }
        } );

        cardSpring.setEndValue( 0 );


    }

    /**
     * Runs the splash as a chain of timed steps. The logo fades in over 1500 ms, then after 2000
     * ms the logo container slides down over 1200 ms. 400 ms after that slide starts, the logo
     * fades out over 1000 ms, so the chain ends about 4900 ms after intro() is called.
     */
    public void intro() {
        YoYo.with( Techniques.FadeIn )
                .duration( 1500 )
                .withListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        logo.setVisibility( View.VISIBLE );
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed( () -> {
                            YoYo.with( Techniques.SlideOutDown )
                                    .duration( 1200 )
                                    .withListener( new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                            new Handler().postDelayed( () -> {
                                                YoYo.with( Techniques.FadeOut )
                                                        .duration( 1000 )
                                                        .withListener( new Animator.AnimatorListener() {

                                                            @Override
                                                            public void onAnimationStart(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                // Dropping the bitmap lets the logo image be
                                                                // released once the splash is over.
                                                                logo.setImageBitmap( null );
                                                                logo.setVisibility( View.GONE );
                                                                logol.setVisibility( View.GONE );
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }
                                                        } )
                                                        .playOn( logo );
                                            }, 400 );
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    } )
                                    .playOn( logol );
                        }, 2000 );
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                } )
                .playOn( logo );
    }

    public void getList(String level) {
        // Both lists are emptied before the loads start and filled together on the UI thread, so
        // allList keeps the full unfiltered set that the search filter reads from.
        allList.clear();
        list.clear();
        adapter.notifyDataSetChanged();
        // The database callback adds the same posts to both lists on the UI thread; its background
        // callback does nothing here.
        AsyncDb.getPosts(level, new AsyncDb.OnPost<Post>() {
            @Override
            public void onPostExecute(List<Post> posts) {
            }

            @Override
            public void onUiThread(List<Post> posts) {
                list.addAll( posts );
                allList.addAll( posts );
                adapter.notifyDataSetChanged();
            }
        });

        // The server request runs alongside the database load, and each source appends to the
        // lists as it arrives, so arrival order decides the order of the posts.
        requestFromServer( level );
    }

    private void requestFromServer(String level) {
        try {
            // The level is URL-encoded for the query string; if encoding throws, the raw level is
            // used.
            level = URLEncoder.encode( level, "UTF-8" ).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final StringRequest stringRequest = new StringRequest( Request.Method.GET, AppController.url( "https://briefapp.example//Brief/api/api.php?do=getPostsBeta&level=" + level ),
                response -> {
                    try {
                        JSONObject json = new JSONObject( response );
                        JSONArray posts = json.getJSONArray( "posts" );
                        // Each entry of the "posts" array becomes a Post with id, title and kind;
                        // the id arrives as a string and is parsed to int.
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject object = posts.getJSONObject( i );
                            Post post = new Post();
                            post.setId( Integer.parseInt( object.getString( "id" ) ) );
                            post.setTitle( object.getString( "title" ) );
                            post.setKind( object.getString( "kind" ) );
                            // Each parsed post goes to both lists, and the adapter is notified
                            // once per post.
                            list.add( post );
                            allList.add( post );
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        // A JSON error stops parsing, but posts added before it stay in the lists.
                        Log.d( "mal", e.toString() );
                    }
                } ,
                error -> {

                } );
        // Sets an initial timeout of 0, two retries and Volley's default backoff multiplier.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy( 0,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

        // The request goes through the shared application request queue.
        AppController.getInstance().addToRequestQueue( stringRequest );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in the foreground before the connectivity check reads the flag.
        isActive = true;
        // With no connected network the overlay covers the screen; its empty click listener
        // swallows taps.
        if (!isNetworkAvailable( this )) {
            noNetwork.setVisibility( View.VISIBLE );
        } else {
            // The callback's argument is not read here; the branch depends only on isActive. While
            // the screen is resumed it shows the overlay and clears isActive. Otherwise it shows a
            // toast, closes the task and ends the process after 1000 ms.
            new IsInternetActive( b -> {
                if (isActive) {

                    noNetwork.setVisibility( View.VISIBLE );
                    isActive = false;
                } else {
                    Toast.makeText( this, R.string.nonet, Toast.LENGTH_LONG ).show();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAffinity();
                    }
                    final Handler handler = new Handler( Looper.getMainLooper() );
                    // The process ends 1000 ms later, posted on the main looper.
                    handler.postDelayed( () -> System.exit( 0 ), 1000 );
                }
            }, this );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.main_menu, menu );
        // is_noty true hides the enable item and false hides the disable item, so only the action
        // that changes the state is offered.
        if (PreferenceManager.getDefaultSharedPreferences( getActivity() ).getBoolean( "is_noty", false )) {
            menu.findItem( R.id.noty_enable ).setVisible( false );
        } else {
            menu.findItem( R.id.noty_disable ).setVisible( false );
        }
        // The search item is visible only while the post list is shown.
        if (!inlist) {
            menu.findItem( R.id.search ).setVisible( false );
        } else {
            menu.findItem( R.id.search ).setVisible( true );
        }
        // Connects the search view to the searchable configuration of this activity and keeps it
        // expanded.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService( Context.SEARCH_SERVICE );
            SearchView searchView = (SearchView) menu.findItem( R.id.search ).getActionView();
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getActivity().getComponentName() ) );
            searchView.setIconifiedByDefault( false );
        }
        final MenuItem searchItem = menu.findItem( R.id.search );
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Same setup as above; this block also stores the view in the searchView field and
            // attaches the query listener.
            searchView = (SearchView) MenuItemCompat.getActionView( menu.findItem( R.id.search ) );
            SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
            searchView.setIconifiedByDefault( false );
            searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String query) {
                    // Submitting collapses the search view; returning false leaves the default
                    // submit handling to the SearchView.
                    MenuItemCompat.collapseActionView( searchItem );
                    searchView.onActionViewCollapsed();
                    return false;
                }

                public boolean onQueryTextChange(String newText) {
                    // An empty query reloads the whole level from the database and the server,
                    // rather than copying allList back.
                    if (newText.isEmpty()) {
                        getList( level );
                    } else {
                        // Otherwise list is rebuilt from allList with a case-insensitive substring
                        // match on the title; for example "miet" matches a title "Mietvertrag".
                        list.clear();
                        adapter.notifyDataSetChanged();
                        for (Post s : allList) {
                            if (s.getTitle().toLowerCase().contains( newText.toLowerCase() )) {
                                list.add( s );
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return false;
                }
            } );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        switch (option.getItemId()) {
            case R.id.about:
                new MaterialDialog.Builder( getActivity() )
                        .backgroundColorRes( R.color.white )
                        .titleColorRes( R.color.colorPrimaryDark )
                        .contentColorRes( R.color.colorPrimary )
                        .title( R.string.about )
                        .content( R.string.aboutt )
                        .cancelable( true )
                        .show();
                return true;
            case R.id.share:
                // The share chooser and the store page are started only while the activity is not
                // destroyed.
                if (!isDestroyed()) {
                    Intent sendIntent = new Intent( Intent.ACTION_SEND );
                    sendIntent.setType( "text/plain" );
                    sendIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share ) );
                    sendIntent.putExtra( Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=dlz.app.briefschreibenB1" );
                    startActivity( Intent.createChooser( sendIntent, getString( R.string.share ) ) );
                }
                return true;
            case R.id.gdpr:
                // is_gdpr is reset to false before the Gdpr screen is opened.
                PreferenceManager.getDefaultSharedPreferences( MainActivity.this ).edit().putBoolean( "is_gdpr", false ).apply();
                startActivity( new Intent( MainActivity.this, Gdpr.class ) );
                return true;
            case R.id.rateus:
                if (!isDestroyed()) {
                    Uri url = Uri.parse( "market://details?id=dlz.app.briefschreibenB1" );
                    Intent goToMarket = new Intent( Intent.ACTION_VIEW, url );
                    goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
                    try {
                        startActivity( goToMarket );
                    } catch (ActivityNotFoundException e) {
                        startActivity( new Intent( Intent.ACTION_VIEW,
                                Uri.parse( "http://play.google.com/store/apps/details?id=dlz.app.briefschreibenB1" ) ) );
                    }
                }
                return true;
            case R.id.favourite:
                // Favourites open only with a connected network and while isActive is still true.
                if (isNetworkAvailable( this ) && isActive) {
                    Intent intent = new Intent( this, FavouriteActivity.class );
                    startActivity( intent );
                }
                return true;
            case R.id.noty_enable:
                updateNoty( true );
                return true;
            case R.id.noty_disable:
                updateNoty( false );
                return true;
            case R.id.change_language:
                new MaterialDialog.Builder( getActivity() )
                        .backgroundColorRes( R.color.white )
                        .titleColorRes( R.color.colorPrimaryDark )
                        .contentColorRes( R.color.primary_text )
                        .title( R.string.change_language )
                        .items( R.array.lang )
                        .itemsCallback( (dialog, itemView, position, text) -> {
                            // Positions 0, 1 and 2 store "ar", "en" and "de", so this order must
                            // match R.array.lang; any other position keeps the old value but still
                            // recreates.
                            switch (position) {
                                case 0:
                                    PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit().putString( "ln", "ar" ).apply();
                                    break;
                                case 1:
                                    PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit().putString( "ln", "en" ).apply();
                                    break;
                                case 2:
                                    PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit().putString( "ln", "de" ).apply();
                                    break;
                            }
                            // recreate runs onCreate again, which reads the new "ln" value and
                            // applies it.
                            recreate();
                        } )
                        .show();
                return true;

            default:
                // Returning false for other items, including the toolbar's up button, lets
                // AppCompat pass the up button on to onSupportNavigateUp.
                return false;
        }
    }

    /**
     * Subscribes to or leaves the "Posts" topic, independent of the "ALLusers" topic joined in
     * onCreate. It saves the choice as is_noty and rebuilds the menu so the other notification
     * item shows.
     */
    protected void updateNoty(boolean noty) {
        if (noty) {
            FirebaseMessaging.getInstance().subscribeToTopic( "Posts" );
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic( "Posts" );
        }
        PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit().putBoolean( "is_noty", noty ).apply();
        invalidateOptionsMenu();
        Toast.makeText( this, getString( R.string.done ), Toast.LENGTH_SHORT ).show();
    }

    /**
     * Returns false when the connectivity service or the active network is null; it reports only
     * whether the active network is connected.
     */
    public boolean isNetworkAvailable(Activity c) {
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag lets the connectivity callback and the favourites item see that the
        // screen left the foreground.
        isActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In the list, back flips to the cards; wait is set so a second back during the 1000 ms
        // flip does not close the activity.
        if (inlist) {
            wait = true;
            flip( list_container, levels_container );
            inlist = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle( R.string.app_name );
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            toolbar.setNavigationIcon( ContextCompat.getDrawable( this, R.drawable.ic_close ) );
            // The lists are emptied 1100 ms later, just after the 1000 ms flip ends, so the list
            // does not go blank while it is still turning away. A level opened again by then keeps
            // its posts.
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    // If a level was opened again within the delay, inlist is true and the pending
                    // clear is skipped.
                    if (inlist)
                        return;
                    list.clear();
                    allList.clear();
                    adapter.notifyDataSetChanged();

                }
            }, 1100 );
        } else if (!wait)
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Mirrors onBackPressed: in the list the up button flips back to the cards; on the card
        // screen it closes the activity when no flip is running.
        if (inlist) {
            wait = true;
            flip( list_container, levels_container );
            inlist = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle( R.string.app_name );
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            toolbar.setNavigationIcon( ContextCompat.getDrawable( this, R.drawable.ic_close ) );
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    if (inlist)
                        return;
                    list.clear();
                    allList.clear();
                    adapter.notifyDataSetChanged();

                }
            }, 1100 );
        } else if (!wait)
            super.onBackPressed();
        // Always reports the up action as handled.
        return true;
    }

    private void flip(final View from, final View to) {
        // Old update and end listeners are removed so that only the current pair of views is
        // driven by the animator.
        mFlipAnimator.removeAllUpdateListeners();
        mFlipAnimator.removeAllListeners();
        // FlipListener gets every value of the 0-to-1 animation together with both views.
        mFlipAnimator.addUpdateListener( new FlipListener( from, to ) );
        mFlipAnimator.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation and scale are reset on both views so each starts from a neutral state
                // on the next flip; only then is the visibility swapped.
                from.setRotationY( 0f );

                from.setScaleY( 1.0f );
                from.setScaleX( 1.0f );
                to.setRotationY( 0f );

                to.setScaleY( 1.0f );
                to.setScaleX( 1.0f );

                from.setVisibility( View.GONE );
                to.setVisibility( View.VISIBLE );
                // Clearing wait here lets back close the activity again once the card screen is
                // showing.
                wait = false;
            }
        } );
        // The 1000 ms duration is what the 1100 ms clear delay in the back handlers is measured
        // against.
        mFlipAnimator.setDuration( 1000 );
        mFlipAnimator.start();
    }

    private void initRate() {
        View rate = findViewById( R.id.rate );
        AppCompatImageButton closeRate = findViewById( R.id.close_rate );
        View rateContainer = findViewById( R.id.rate_root );

        // With no stored time, or one that fails to parse, lastTime stays 0, so the difference is
        // the whole current epoch time and the prompt shows on first launch.
        long lastTime = 0;
        try {
            lastTime = Long.parseLong( SharedPreferenceHelper.get( this, "rate_time" ) );
        } catch (Exception e) {
            Log.d("mal" ,e.toString() );
        }

        // show the rating prompt again once two weeks have passed
        long diff = System.currentTimeMillis() - lastTime;
        // 1209600000 ms is 14 × 24 × 3600 × 1000. Saving the time when the prompt is shown means
        // it appears at most once in that period, even if it is ignored.
        if (diff > 1209600000) {
            rateContainer.setVisibility( View.VISIBLE );
            SharedPreferenceHelper.save( this, "rate_time", String.valueOf( System.currentTimeMillis() ) );
        }

        // Rating opens this app's own store page and restarts the 14-day wait, but leaves the
        // prompt visible.
        rate.setOnClickListener( v -> {
            rateUs( null );
            SharedPreferenceHelper.save( this, "rate_time", String.valueOf( System.currentTimeMillis() ) );
        } );

        // Closing hides the prompt and restarts the 14-day wait.
        closeRate.setOnClickListener( v -> {
            rateContainer.setVisibility( View.GONE );
            SharedPreferenceHelper.save( this, "rate_time", String.valueOf( System.currentTimeMillis() ) );
        } );
    }
}
