/*
 * A RecyclerView adapter over a list of posts that shows one title per row. Each bound row gets a
 * click listener that starts SingleItems with that post's id and title as extras. The list object
 * is held as given, so items the caller adds or removes appear only after the caller notifies the
 * adapter.
 */
package dlz.app.briefschreibenB1.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dlz.app.briefschreibenB1.R;
import dlz.app.briefschreibenB1.SingleItems;
import dlz.app.briefschreibenB1.modle.Post;

import java.util.List;

/**
 * Shows the titles of the given list, which callers refill and notify; a tap opens the post.
 */
public class listListAdapter extends RecyclerView.Adapter<listListAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list itself, never replaced here; getItemCount and binding read its current
     * contents.
     */
    private final List<Post> list;

    public listListAdapter(Context context, List<Post> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The post is captured when the row is bound, so the click opens whatever post that row
        // showed at the time.
        final Post post = list.get(position);
        holder.title.setText(post.getTitle());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, SingleItems.class);
            // Extras "post_id" and "title" carry the post into the started SingleItems activity.
            intent.putExtra("post_id", post.getId());
            intent.putExtra("title", post.getTitle());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
        }
    }
}
