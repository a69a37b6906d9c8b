/*
 * Shows a titled text page. The title comes from the "title" intent extra, three fixed titles load
 * their body from bundled asset files, and any other title shows the "content" extra. The back
 * button closes the screen.
 */
package com.priratra.chengziqipao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TextDetailActivity extends AppCompatActivity {
   private TextView tvTitle;
   private TextView tvContent;
   private ImageView btnBack;
   public static final int $stable = 8;

   /**
    * Reads the whole asset as text using the platform default charset, closing the reader and then
    * the stream even when reading fails. Any exception, such as a missing asset, returns a fixed
    * failure message instead of propagating.
    */
   private final String loadFromAssets(String fileName) {
      try {
         InputStream stream = this.getAssets().open(fileName);
         Throwable streamError = null;

         String text;
         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            Throwable readerError = null;

            try {
               text = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
               readerError = e;
               throw e;
            } finally {
               CloseableKt.closeFinally(reader, readerError);
            }
         } catch (Throwable e) {
            streamError = e;
            throw e;
         } finally {
            CloseableKt.closeFinally(stream, streamError);
         }

         return text;
      } catch (Exception e) {
         return "内容加载失败";
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_text_detail);
      View found = this.findViewById(R.id.tv_title);
      this.tvTitle = (TextView)found;
      found = this.findViewById(R.id.tv_content);
      this.tvContent = (TextView)found;
      found = this.findViewById(R.id.btn_back);
      this.btnBack = (ImageView)found;
      Intent intent = this.getIntent();
      // A missing extra falls back to "详情". That fallback is still matched against the asset
      // titles below and matches none of them.
      String title = intent.getStringExtra("title");
      if (title == null) {
         title = "详情";
      }

      TextView titleView = this.tvTitle;
      View backView = null;
      if (titleView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
         titleView = null;
      }

      titleView.setText(title);
      // Known titles show bundled asset text; others show the "content" extra.
      String assetName;
      // Switches on the title's hashCode, and each equals check confirms the match. A hash hit
      // with different text falls through the remaining cases to default and gets no asset.
      // Example: "用户协议" selects user_agreement.txt.
      switch (title.hashCode()) {
         case 641296310:
            if (title.equals("关于我们")) {
               assetName = "us.txt";
               break;
            }
         case 918350990:
            if (title.equals("用户协议")) {
               assetName = "user_agreement.txt";
               break;
            }
         case 1179052776:
            if (title.equals("隐私政策")) {
               assetName = "privacy_policy.txt";
               break;
            }
         default:
            assetName = null;
      }

      TextView contentView = this.tvContent;
      if (contentView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("tvContent");
         contentView = null;
      }

      String content;
      // Asset text takes precedence over any "content" extra. A missing extra shows an empty page
      // rather than null.
      if (assetName != null) {
         content = this.loadFromAssets(assetName);
      } else {
         content = this.getIntent().getStringExtra("content");
         if (content == null) {
            content = "";
         }
      }

      contentView.setText((CharSequence)content);
      View back = this.btnBack;
      if (back == null) {
         Intrinsics.throwUninitializedPropertyAccessException("btnBack");
      } else {
         backView = back;
      }

      // A click on the back button finishes this activity.
      backView.setOnClickListener(view -> onCreate$lambda$0(this, view));
   }

   public static void onCreate$lambda$0(TextDetailActivity activity, View view) {
      activity.finish();
   }
}
