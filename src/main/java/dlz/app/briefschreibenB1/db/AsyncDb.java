/*
 * Runs queries on the posts table in a local SQLite database and delivers each result in two
 * steps. First it goes to OnPost.onPostExecute on a single background thread, then to onUiThread
 * on the main thread. getPosts, getPost and getFavourite build only a WHERE clause with its
 * arguments. run executes it on the shared executor, and query opens the database through
 * DbHelper. On first open, DbHelper creates the table and loads it from assets/posts.json.
 */
package dlz.app.briefschreibenB1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dlz.app.briefschreibenB1.app.AppController;
import dlz.app.briefschreibenB1.modle.Post;
import dlz.app.briefschreibenB1.utils.UserDataController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the locally stored posts off the main thread. Each call hands the result first to
 * onPostExecute on the worker thread, then to onUiThread on the main thread.
 */
public class AsyncDb {
    /**
     * onPostExecute runs on the worker thread before onUiThread is posted, so it can do further
     * slow work with the same list.
     */
    public interface OnPost<T> {
        void onPostExecute(List<T> result);

        void onUiThread(List<T> result);
    }

    /**
     * One thread for every call, so queries run one at a time in the order they were submitted and
     * cannot overlap on the database.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void getPosts(String level, OnPost<Post> onPost) {
        // Matches the level column exactly, as stored from posts.json.
        run(() -> query("level = ?", new String[]{level}), onPost);
    }

    /**
     * An empty list when the post is not stored.
     */
    public static void getPost(int id, OnPost<Post> onPost) {
        run(() -> query("id = ?", new String[]{String.valueOf(id)}), onPost);
    }

    /**
     * The stored posts whose ids are starred; an empty list when none is.
     */
    public static void getFavourite(OnPost<Post> onPost) {
        run(() -> {
            // Read on the worker thread when the task runs, not when getFavourite is called.
            List<Integer> ids = UserDataController.getStarQuestions();
            // Returns early because no ids would leave an empty IN list.
            if (ids.isEmpty())
                return new ArrayList<>();
            // One placeholder per id; for ids [2, 3] the clause becomes "id IN (?,?)" with args
            // {"2", "3"}.
            StringBuilder where = new StringBuilder("id IN (");
            String[] args = new String[ids.size()];
            for (int i = 0; i < args.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids.get(i));
            }
            return query(where.append(")").toString(), args);
        }, onPost);
    }

    /**
     * A failed query is logged and handed on as an empty list.
     */
    private static void run(Callable<List<Post>> task, OnPost<Post> onPost) {
        executor.execute(() -> {
            // Starts empty so a thrown exception still delivers an empty list to both callbacks.
            List<Post> result = new ArrayList<>();
            try {
                result = task.call();
            } catch (Exception er) {
                Log.d("mal", er.toString());
            }
            onPost.onPostExecute(result);
            final List<Post> posts = result;
            // A new Handler on the main looper posts onUiThread after onPostExecute has returned
            // on the worker thread.
            new Handler(Looper.getMainLooper()).post(() -> onPost.onUiThread(posts));
        });
    }

    private static List<Post> query(String where, String[] args) {
        // A new helper per query, closed at the end; the first open creates and fills the database
        // through onCreate.
        DbHelper helper = new DbHelper(AppController.getInstance());
        List<Post> posts = new ArrayList<>();
        // Rows come back ordered by roomId, the autoincrement key, which follows the order of the
        // JSON array; columns are read by index in the order listed here.
        Cursor c = helper.getReadableDatabase().query("posts",
                new String[]{"roomId", "id", "title", "kind", "level", "subject"},
                where, args, null, null, "roomId");
        while (c.moveToNext())
            posts.add(new Post(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5)));
        c.close();
        helper.close();
        return posts;
    }

    /**
     * Creates the posts table and fills it from assets/posts.json.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            // Database version 1; onUpgrade does nothing, so a version change would keep the old
            // table.
            super(context, "posts.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE posts (roomId INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, "
                    + "title TEXT, kind TEXT, level TEXT, subject TEXT)");
            // A failure while reading or parsing is logged and stops the loading; rows inserted
            // before it stay and the table still exists.
            try {
                InputStream in = context.getAssets().open("posts.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int size;
                while ((size = in.read(buffer)) > 0)
                    out.write(buffer, 0, size);
                in.close();
                // The asset must be a JSON object whose "posts" key holds the array of post
                // objects.
                JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("posts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Post post = new Post(object);
                    ContentValues values = new ContentValues();
                    values.put("id", post.getId());
                    values.put("title", post.getTitle());
                    values.put("kind", post.getKind());
                    values.put("level", post.getLevel());
                    // The raw value: getSubject would already join "files/..." to the app folder.
                    values.put("subject", object.optString("subject", null));
                    db.insert("posts", null, values);
                }
            } catch (Exception er) {
                Log.d("mal", er.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
