/*
 * Collects a feedback text and a contact string, requires both to be non-empty, and sends them as
 * one URL-encoded parameter in an HTTP GET built from the shared base URL template. The click
 * handler checks the input, opens a progress dialog and starts a worker thread. The worker stores
 * the response body in strResult and posts message 0 to the handler created in onCreate, which
 * runs on the UI thread, closes the dialog and shows the outcome. On a failed request the worker
 * instead closes the dialog through runOnUiThread, so the dialog is closed on both paths.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.application.MyApplication;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 建议反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener, TextWatcher {
	
	private TextView title;
	private EditText feedback_content_edit;			//反馈内容输入框
	private EditText feedback_contact_edit;			//联系方式输入框
	private Button button;
	private Button back;
	/**
	 * URL-encoded payload, built on the UI thread in onClick and read by the worker thread when it
	 * fills the URL template.
	 */
	private String text;
	private String BASEURL = MyApplication.BASEURL;
	/**
	 * Response body written by the worker thread before it posts message 0; the handler reads it
	 * only after that message arrives, so it is set by then.
	 */
	private String strResult;
	private ProgressDialog progressDialog;
	private Thread thread;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feed_back);
		title = (TextView) findViewById(R.id.title);
		feedback_content_edit = (EditText) findViewById(R.id.feedback_content_edit);
		feedback_contact_edit = (EditText) findViewById(R.id.feedback_contact_edit);
		button = (Button) findViewById(R.id.submit_button);
		back = (Button) findViewById(R.id.button_back);
		
		title.setText("建议反馈");
		feedback_content_edit.addTextChangedListener(this);
		feedback_contact_edit.addTextChangedListener(this);
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		
		
		// 提交数据回调函数
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (msg.what == 0) {
					progressDialog.dismiss();
					
					// A body of exactly "0" means failure; any other body shows the thank-you
					// dialog.
					if (strResult.equals("0")) {
						Toast.makeText(FeedBackActivity.this, "反馈失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
						builder.setTitle("提示");
						builder.setMessage("感谢您的反馈！\n有您的支持，我们会做得更好！");
						// Not cancelable, so the dialog closes and the fields are cleared only
						// through the confirm button.
						builder.setCancelable(false);
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								feedback_content_edit.setText("");
								feedback_contact_edit.setText("");
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
		};
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
			
		case R.id.submit_button:
			String content = feedback_content_edit.getText().toString();
			String contact = feedback_contact_edit.getText().toString();
			
			if (content.equals("")) {
				Toast.makeText(FeedBackActivity.this, "请输入您的反馈意见", Toast.LENGTH_SHORT).show();
				return;
			}
			if (contact.equals("")) {
				Toast.makeText(FeedBackActivity.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The two fields are joined with a plus and the whole string is then encoded, so the
			// separator travels as %2B while spaces become +; content "ab" and contact "123" give
			// "ab%2B123".
			text = content+"+"+contact;
			text = URLEncoder.encode(text);
			// Without a connection only a toast is shown: no dialog opens and no thread starts.
			if (!TabHostActivity.receiver.hasConnection()) {
				Toast.makeText(FeedBackActivity.this, "网络连接失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			}
			else {
				progressDialog = ProgressDialog.show(this, "请稍后", "正在提交您的反馈…");
				
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						strResult = new String();
						// Fills three placeholders of the template: a random integer from 0 to
						// 999, the fixed command "advrpt", and the encoded payload.
						String httpUrl = BASEURL.replace("<busyzm>", String.valueOf(((int) (Math.random() * 1000))))
												.replace("<buscxm>", "advrpt")
												.replace("<busparam>", text);
						Log.d("FeedBack", httpUrl);
						HttpGet httpRequest = new HttpGet(httpUrl);
						httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
						HttpClient httpclient = new DefaultHttpClient();
						
						HttpResponse httpResponse = null;
						// Exceptions are only logged; httpResponse then stays null and falls
						// through to the failure branch below.
						try {
							httpResponse = httpclient.execute(httpRequest);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Only status 200 reaches the handler; if reading the body throws,
						// strResult keeps the empty string set at the start of run.
						if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
							try {
								strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.d("FeedBack", strResult);
							
							handler.sendEmptyMessage(0);
						}
						else {
							// A non-200 status or a missing response lands here; the progress
							// dialog is closed here as well, because the handler is never called
							// on this path.
							Log.d("FeedBack", "连接失败");
							// Toast只能在UI线程显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(FeedBackActivity.this, "连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				
				thread.start();
			}
			
			break;

		default:
			break;
		}
	}

	
}
