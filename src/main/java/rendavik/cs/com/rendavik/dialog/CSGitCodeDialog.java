/*
 * Shows an activation code together with a title and description taken from a JSON response.
 * Callers pass the raw response and the code through addContent before processLogic runs.
 * processLogic parses the first element of the response array and fills the views from it. The
 * back key is swallowed, so the dialog closes only through its two buttons. Only the cancel button
 * stores a true flag in shared preferences.
 */
package rendavik.cs.com.rendavik.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.BaseDialog;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSGitCodeDialog extends BaseDialog {
	private Activity mActivity;

	private String gitMsg;
	private String gitCode;
	private String gitName;
	private String response;
	private String title;
	private String gameId;
	private String referer;

	private TextView tv_msg;
	private EditText tv_code;
	private TextView tv_submit;
	private TextView tv_cancle;
	private TextView tvTitle;

	public CSGitCodeDialog(Activity activity) {
		super(activity, 1.0f);
		this.mActivity = activity;
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tv_gittitle);
		tv_code = (EditText) findViewById(R.id.tv_gitcode);
		tv_msg = (TextView) findViewById(R.id.tv_gitdes);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
	}

	@Override
	protected void processLogic() {
		try {
			// Expects a JSON array whose element 0 has the keys url, title, thumb, ext4 and ext2.
			// If a key is missing or the text is malformed, parsing stops at that point and the
			// fields not yet read keep their previous values, null on first use.
			JSONArray jsonArr = new JSONArray(response);
			JSONObject res = jsonArr.getJSONObject(0);
			gameId = res.getString("url");
			title = res.getString("title");
			gitName = res.getString("thumb");
			gitMsg = res.getString("ext4");
			referer = res.getString("ext2");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tvTitle.setText(title);
		tv_msg.setText(gitMsg);
		// A null code would show as 激活码：null, because string concatenation writes null as text.
		tv_code.setText("激活码：" + gitCode);
	}

	@Override
	protected void setListener() {
		tv_submit.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.cs_show_gitcode);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_submit) {
			this.dismiss();
		} else if (view.getId() == R.id.tv_cancle) {
			// The code string itself is the preference key, so each distinct code gets its own
			// flag.
			SharedPreferenceUtil.savePreference(mActivity, gitCode, true);
			this.dismiss();
		}
	}

	public void addContent(String response, String code) {
		this.response = response;
		this.gitCode = code;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key's ACTION_DOWN consumes the press, so back never closes
		// the dialog. Other keys and other actions go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
