/*
 * Builds each request to the news server from a path under server_url and name, value parameters,
 * and sends it with one shared FinalHttp. Every public netXxx goes through get or post into send,
 * which checks the network first and returns 0 or 1. The Context sits in a static field that only
 * the constructor sets, so a HttpUtil must be built before any netXxx runs; a later build replaces
 * it for all callers. The caller parses the answer.
 */
package com.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvoria.app.R;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The news server's requests. Each netXxx returns 0 when the request went out and 1 when there
 * is no network; the answer reaches the callback on the main thread. The server's address is the
 * string resource server_url.
 */
public class HttpUtil {
	/**
	 * Read by isNetwork and for the string resources; null until the constructor has been called
	 * once.
	 */
	private static Context mContext;
	/**
	 * One client serves all requests of the app.
	 */
	private static FinalHttp mHttp = new FinalHttp();

	public HttpUtil(Context context) {
		mContext = context;
	}

	/** Parameters from name, value pairs. */
	private static AjaxParams params(String... kv) {
		AjaxParams p = new AjaxParams();
		// kv must hold an even count, each name before its value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	private static boolean isNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is still connecting, counts as none.
		return info != null && info.isConnected();
	}

	/** Sends the request unless there is no network. */
	private static int send(boolean post, String url, AjaxParams p, AjaxCallBack<String> call) {
		if (!isNetwork()) {
			// The callback is then never called, so the caller must handle the 1 itself.
			return 1;
		}
		if (post) {
			mHttp.post(url, p, call);
		} else {
			mHttp.get(url, p, call);
		}
		return 0;
	}

	private static int get(String path, AjaxParams p, AjaxCallBack<String> call) {
		// path is appended as it is, so server_url must end in its own slash for a path such as
		// api/article/hot.
		return send(false, mContext.getString(R.string.server_url) + path, p, call);
	}

	private static int post(String path, AjaxParams p, AjaxCallBack<String> call) {
		return send(true, mContext.getString(R.string.server_url) + path, p, call);
	}

	/** pid "" lists every channel. */
	public static int netArticleList(String pid, int page, AjaxCallBack<String> call) {
		// page goes out as text, e.g. 2 becomes the parameter page=2.
		return get("api/article/list", params("pid", pid, "page", "" + page), call);
	}

	public static int netGetHot(AjaxCallBack<String> call) {
		// The hot list is asked for with null parameters.
		return get("api/article/hot", null, call);
	}

	public static int netArticleDetail(String tid, AjaxCallBack<String> call) {
		return get("api/article/detail", params("tid", tid), call);
	}

	public static int netLaud(String tid, AjaxCallBack<String> call) {
		return post("api/article/laud", params("tid", tid), call);
	}

	/**
	 * The fav, comment and image calls name the user only by the token field they send.
	 */
	public static int netAddFav(String token, String tid, AjaxCallBack<String> call) {
		return post("api/fav/add", params("token", token, "tid", tid), call);
	}

	public static int netDelFav(String token, String tid, AjaxCallBack<String> call) {
		return post("api/fav/del", params("token", token, "tid", tid), call);
	}

	public static int netFavList(String token, int page, AjaxCallBack<String> call) {
		return get("api/fav/list", params("token", token, "page", "" + page), call);
	}

	public static int netGetCommentList(String tid, int page, AjaxCallBack<String> call) {
		return get("api/comment/list", params("tid", tid, "page", "" + page), call);
	}

	public static int netSubmitComment(String token, String tid, String detail, AjaxCallBack<String> call) {
		// This is the form without cid and type; the overload below adds them for a reply.
		return post("api/comment/add", params("token", token, "tid", tid, "detail", detail), call);
	}

	/** A reply quoting comment cid. */
	public static int netSubmitComment(String token, String tid, String cid, String detail, String type,
			AjaxCallBack<String> call) {
		return post("api/comment/add",
				params("token", token, "tid", tid, "cid", cid, "detail", detail, "type", type), call);
	}

	public static int netGetMyCommentList(String token, int page, AjaxCallBack<String> call) {
		return get("api/comment/my", params("token", token, "page", "" + page), call);
	}

	public static int netLogin(String name, String pwd, AjaxCallBack<String> call) {
		return post("api/user/login", params("uname", name, "pwd", pwd), call);
	}

	public static int netRegister(String name, String pwd, String email, AjaxCallBack<String> call) {
		return post("api/user/register", params("uname", name, "pwd", pwd, "email", email), call);
	}

	public static int netFindPwd(String email, AjaxCallBack<String> call) {
		return post("api/user/findpwd", params("email", email), call);
	}

	/** type "qq" or "weibo"; the server finds or creates the user of that openid. */
	public static int netRegThirdParty(String type, String token, String openid, AjaxCallBack<String> call) {
		return post("api/user/third", params("type", type, "token", token, "openid", openid), call);
	}

	/** Exchanges a Weibo code for access_token, uid and expires_in (resource weibo_token_url). */
	public static int netSinaToken(String code, AjaxCallBack<String> call) {
		// This goes to the full Weibo address and not under server_url, as a POST with grant_type
		// authorization_code.
		return send(true, mContext.getString(R.string.weibo_token_url),
				params("grant_type", "authorization_code", "code", code), call);
	}

	public static int netAppVersion(AjaxCallBack<String> call) {
		return get("api/app/version", null, call);
	}

	public static int netAddWebMsg(String content, AjaxCallBack<String> call) {
		return post("api/msg/add", params("content", content), call);
	}

	/** Multipart upload of the picture at path; data answers image_id. */
	public static int netuploadImg(String token, String path, AjaxCallBack<String> call) {
		AjaxParams p = params("token", token);
		p.put("image", new File(path));
		return post("api/image/upload", p, call);
	}

	public static int netdeleteImg(String token, String id, AjaxCallBack<String> call) {
		return post("api/image/delete", params("token", token, "image_id", id), call);
	}
}
