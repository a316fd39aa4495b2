/*
 * Keeps the user's progress per question id in shared preferences, as JSON arrays of integers
 * under four keys: right answers, wrong answers, starred questions and tested questions. Every
 * read parses the stored text again through listizeJson, and every write replaces the whole array
 * through SharedPreferenceHelper, so nothing is cached here. After makeRight or makeWrong the id
 * sits only in that one of the two lists. star toggles an id, and makeTested only adds until
 * resetTested clears the list.
 */
package dlz.app.briefschreibenB1.utils;

import android.util.Log;

import dlz.app.briefschreibenB1.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * user progress include:
 * 1- right and wrong answers
 * 2- star
 * 3- tested questions
 */
public class UserDataController {
    /**
     * The right list is checked first, so an id found in both lists reports 1; an id in neither
     * list gives 0.
     */
    public static int getQuestionState(int questionId) {
        if (getRightAnswers().contains(questionId))
            return 1;
        if (getWrongAnswers().contains(questionId))
            return -1;
        return 0;
    }

    /**
     * A missing key reads as "NULL", which JSONArray cannot parse, so results stays null and a new
     * array is started. The id is appended only when it is not already right, which keeps
     * duplicates out. It is then always taken out of the wrong list. Example: right [3] and wrong
     * [7]; makeRight(7) saves right [3,7] and wrong [].
     */
    public static void makeRight(int questionId) {
        JSONArray results = null;
        try {
            results = new JSONArray(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                    "user_right_answers"));
        } catch (Exception er) {
            Log.d("mal", er.toString());
        }
        if (getQuestionState(questionId) != 1)
            try {
                if (results == null) {
                    results = new JSONArray();
                }
                results.put(questionId);
                SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                        "user_right_answers", results.toString());
            } catch (Exception er) {
                Log.d("mal", "make right " + er.toString());
            }
        removeFromWrong(questionId);
    }

    /**
     * Mirrors makeRight with the lists swapped: the id is added to the wrong list once, then
     * removed from the right list.
     */
    public static void makeWrong(int questionId) {
        JSONArray results = null;
        try {
            results = new JSONArray(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                    "user_wrong_answers"));
        } catch (Exception er) {
            Log.d("mal", er.toString());
        }
        if (getQuestionState(questionId) != -1)
            try {
                if (results == null) {
                    results = new JSONArray();
                }
                results.put(questionId);
                SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                        "user_wrong_answers", results.toString());
            } catch (Exception er) {
                Log.d("mal", "make wrong " + er.toString());
            }
        removeFromRight(questionId);
    }

    private static void removeFromRight(int questionId) {
        List<Integer> rightAnswers = getRightAnswers();
        if (rightAnswers.contains(questionId)) {
            // The entry is removed by the position indexOf returns; passing the int id itself
            // would select the remove(int index) overload and delete a different entry. Only the
            // first occurrence goes.
            rightAnswers.remove(rightAnswers.indexOf(questionId));
            SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                    "user_right_answers", jsonizeList(rightAnswers));
        }
    }

    private static void removeFromWrong(int questionId) {
        List<Integer> wrongAnswers = getWrongAnswers();
        if (wrongAnswers.contains(questionId)) {
            wrongAnswers.remove(wrongAnswers.indexOf(questionId));
            SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                    "user_wrong_answers", jsonizeList(wrongAnswers));
        }
    }

    public static List<Integer> getRightAnswers() {
        return listizeJson(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                "user_right_answers"));
    }

    public static List<Integer> getWrongAnswers() {
        return listizeJson(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                "user_wrong_answers"));
    }

    private static String jsonizeList(List<Integer> list) {
        // An empty list becomes "[]" rather than an empty string, because save skips empty values
        // and would leave the removed id stored.
        if (list == null || list.size() <= 0)
            return "[]";
        JSONArray results = new JSONArray();
        for (Integer val : list)
            results.put(val);
        return results.toString();
    }

    /**
     * Parses stored text into ids; null, empty or "null" in any letter case gives an empty list.
     * If parsing fails partway, for example at a non-integer element, the ids read before it are
     * kept and the rest are dropped.
     */
    private static List<Integer> listizeJson(String json) {
        List<Integer> results = new ArrayList<>();
        if (json != null && !json.isEmpty() && !json.equalsIgnoreCase("null"))
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    results.add(arr.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return results;
    }

    public static List<Integer> getStarQuestions() {
        return listizeJson(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                "user_star_answers"));
    }

    public static int getQuestionStar(int questionId) {
        if (getStarQuestions().contains(questionId))
            return 1;
        return 0;
    }

    /**
     * Toggles the star: an unstarred id is appended and a starred one is removed.
     */
    public static void star(int questionId) {
        JSONArray results = null;
        try {
            results = new JSONArray(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                    "user_star_answers"));
        } catch (Exception er) {
            Log.d("mal", er.toString());
        }
        if (getQuestionStar(questionId) != 1)
            try {
                if (results == null) {
                    results = new JSONArray();
                }
                results.put(questionId);
                SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                        "user_star_answers", results.toString());
            } catch (Exception er) {
                Log.d("mal", "star " + er.toString());
            }
        else try {
            removeFromStar(questionId);
        } catch (Exception er) {
            Log.d("mal", er.toString());
        }
    }

    private static void removeFromStar(int questionId) {
        List<Integer> starQuestions = getStarQuestions();
        if (starQuestions.contains(questionId)) {
            starQuestions.remove(starQuestions.indexOf(questionId));
            SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                    "user_star_answers", jsonizeList(starQuestions));
        }
    }


    /**
     * Adds the id only once; no single id is ever taken out, and only resetTested empties the
     * whole list.
     */
    public static void makeTested(int questionId) {
        JSONArray results = null;
        try {
            results = new JSONArray(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                    "user_tested_questions"));
        } catch (Exception er) {
            Log.d("mal", er.toString());
        }
        if (!getTestedQuestions().contains(questionId))
            try {
                if (results == null) {
                    results = new JSONArray();
                }
                results.put(questionId);
                SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                        "user_tested_questions", results.toString());
            } catch (Exception er) {
                Log.d("mal", "make tested " + er.toString());
            }
    }

    private static List<Integer> getTestedQuestions() {
        return listizeJson(SharedPreferenceHelper.get(AppController.getInstance().getApplicationContext(),
                "user_tested_questions"));
    }

    /**
     * The stored text "NULL" reads back as an empty list in listizeJson, and makeTested fails to
     * parse it and starts a new array.
     */
    public static void resetTested() {
        SharedPreferenceHelper.save(AppController.getInstance().getApplicationContext(),
                "user_tested_questions",
                "NULL");
    }
}
