package com.melneno.aapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Writes a top-level comment or a reply (post_to "topLevel" or "reply"). Posting to the video
 * site needs its sign-in, so the text goes back to the caller with the extras it sent.
 */
public class CommentPostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_post);

        final EditText commentText = (EditText) findViewById(R.id.commentText);
        if ("reply".equals(getIntent().getStringExtra("post_to"))) {
            commentText.setHint(getString(R.string.reply_to, getIntent().getStringExtra("comment_author")));
        }

        findViewById(R.id.postButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(CommentPostActivity.this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent(getIntent());
                result.putExtra("text", text);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
