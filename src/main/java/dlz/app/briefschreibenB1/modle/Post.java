/*
 * Holds one post record: a room id, a numeric id and four text fields for title, kind, level and
 * subject. It is filled through the constructors and setters or from a JSON object. getSubject
 * turns a stored subject starting with "files" into a path under the app's data folder.
 */
package dlz.app.briefschreibenB1.modle;

import android.util.Log;

import dlz.app.briefschreibenB1.app.AppController;
import dlz.app.briefschreibenB1.utils.DataController;

import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    private int roomId;
    private int id;
    private String title;
    private String kind;
    private String level;
    private String subject;

    public Post(int roomId, int id, String title, String kind, String level, String subject) {
        this.roomId = roomId;
        this.id = id;
        this.title = title;
        this.kind = kind;
        this.level = level;
        this.subject = subject;
    }

    public Post() {
    }

    /**
     * Nothing is read unless the object has an "id" key. A non-numeric id is logged and left at 0,
     * while the text fields are still read. Those fields are read in order, so one missing key
     * stops the rest: without "level", level, title and subject stay null. roomId is never read
     * here and stays 0.
     */
    public Post(JSONObject post) throws JSONException {
        if (post.has("id")) {
            try {
                this.id = Integer.parseInt(post.getString("id"));
            } catch (NumberFormatException ex) {
                Log.d("mal", ex.toString());
            }
            try {
                this.kind = post.getString("kind");
                this.level = post.getString("level");
                this.title = post.getString("title");
                this.subject = post.getString("subject");
            } catch (Exception ex) {
                Log.d("mal", ex.toString());
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getLevel() {
        return level;
    }

    public String getSubject() {
        if (subject.startsWith("files"))
            return DataController.getFolderPath(AppController.getInstance().getApplicationContext()) + "/" + subject;
        return subject;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {
        return "" + id + " -" + level + "-";
    }
}
