/*
 * Plays a tag-based scenario script. load splits each scenario file into label, text and tag
 * elements and caches them by file name. run walks the current file from the position held in
 * mCurrent, appending text and executing tags until a tag stops it or the file ends. call pushes
 * the current frame onto mCallStack and works on a copy; return and endmacro pop it; macro
 * invocations are calls that jump to the recorded body start. Taps resume play after l or p, and
 * choice buttons jump to their target and resume. One Moka engine runs every expression, so its
 * variables persist for the whole session.
 */
package jp.galbera.s_ojisama1.novel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.sound.Bgm;
import jp.galbera.s_ojisama1.util.DebugUtil;
import net.solvavia.moka.Moka;

/**
 * ノベル再生画面。<br>
 * macro.ks を呼んでから ResourceManager.ksFileName のシナリオを再生し、最後まで進んだら
 * NovelFinishActivity へ遷移する。<br>
 * シナリオは行ごとに「*ラベル」、「;コメント」、または本文と [タグ 属性=値 …] の並び。<br>
 * タグ：l（タップ待ち） p（タップ待ちのあと消去） r（改行） cm（消去） s（停止） lname fname（名前）
 * jump call return（storage= target=） macro endmacro（name=） eval emb if else endif（exp=）
 * link endlink button（選択肢：target= storage= graphic=） rclick（enabled=） image bgm se（storage=）
 * stopbgm oad（value=：パラメータに加える）。定義したマクロはタグとして呼べ、%属性名で呼び出し時の属性を参照する。
 */
public class MainActivity extends BaseActivity {

	/** タグの名前と属性 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=]+)(?:\\s*=\\s*(\"[^\"]*\"|[^\\s\"]+))?");

	/**
	 * シナリオの要素
	 */
	private static class Element {
		/** タグ名（本文は null、ラベルは "*"） */
		String name;
		/** 本文、ラベル名 */
		String text;
		/**
		 * Attribute values have their surrounding quotes removed. An attribute written without a
		 * value is stored as "true".
		 */
		HashMap<String, String> attributes = new HashMap<String, String>();
	}

	private ImageView mBackground;
	private TextView mMessage;
	/**
	 * Holds the choice buttons added by link and button tags. It is emptied when a choice is
	 * picked.
	 */
	private LinearLayout mLinks;

	/** eval, emb, if の式を評価するスクリプトエンジン（変数は再生中ずっと残る） */
	private Moka mMoka;
	/**
	 * Each file is parsed once per activity. Positions in CallData are indexes into these lists.
	 */
	private HashMap<String, ArrayList<Element>> mScenarios = new HashMap<String, ArrayList<Element>>();
	/**
	 * A macro becomes known only when its macro tag runs. A later definition with the same name
	 * replaces the earlier one.
	 */
	private HashMap<String, Macro> mMacros = new HashMap<String, Macro>();
	private Stack<CallData> mCallStack = new Stack<CallData>();
	/** 再生中の位置 */
	private CallData mCurrent;
	private ArrayList<MenuItemData> mMenuItems = new ArrayList<MenuItemData>();
	/** タップ待ち */
	private boolean mWaiting = false;
	/** タップで本文を消す */
	private boolean mClearOnTap = false;
	/** 再生中のBGM（画面を離れたら止め、戻ったらかけ直す） */
	private String mBgmName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mBackground = new ImageView(this);
		mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		root.addView(mBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 選択肢の欄の下にメッセージウィンドウ
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLinks = new LinearLayout(this);
		mLinks.setOrientation(LinearLayout.VERTICAL);
		mLinks.setGravity(Gravity.CENTER);
		// Height 0 with weight 1 gives the choice area all the height the message window leaves.
		column.addView(mLinks, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mMessage = new TextView(this);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setBackgroundColor(0xC0000000);
		mMessage.setTextSize(18);
		mMessage.setPadding(24, 24, 24, 24);
		mMessage.setMinLines(4);
		column.addView(mMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Clicks anywhere outside the choice buttons go to onTap.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTap();
			}
		});
		setContentView(root);

		mMenuItems.add(new MenuItemData("タイトルへ戻る"));
		mMoka = new Moka(false);
		mCurrent = new CallData();
		mCurrent.filename = ResourceManager.ksFileName;
		// The story's starting frame is set first, so the call below pushes it. Every macro in
		// macro.ks is therefore registered before the story itself runs.
		mCurrent.rclick = true;
		// macro.ks は最後の [return] で起動ksに戻る
		call("macro.ks", null);
		run();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause stops the music, so the track the scenario last started is played again here.
		if (mBgmName != null) {
			Bgm.getInstance().playKpc(this, mBgmName, true, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Bgm.getInstance().stop();
	}

	/**
	 * バックキーで、右クリックが有効ならメニューを出す
	 */
	@Override
	protected boolean onBackPressedIntermidiate() {
		// When rclick is off nothing is shown, but the back press is still reported as handled by
		// returning true.
		if (mCurrent.rclick) {
			final ArrayList<MenuItemData> items = new ArrayList<MenuItemData>();
			ArrayList<String> labels = new ArrayList<String>();
			// Only visible items are listed. items holds the same subset in the same order, so the
			// dialog's index which maps back to the right item.
			for (MenuItemData item : mMenuItems) {
				if (item.visible) {
					items.add(item);
					labels.add(item.text);
				}
			}
			new AlertDialog.Builder(this).setItems(labels.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (items.get(which).enabled) {
								// The only item added, in onCreate, returns to the title screen
								// when it is enabled.
								transit("TopActivity");
							}
						}
					}).show();
		}
		return true;
	}

	private void onTap() {
		// Taps count only while an l or p tag is waiting. After an s tag or during choices they do
		// nothing.
		if (mWaiting) {
			mWaiting = false;
			if (mClearOnTap) {
				mClearOnTap = false;
				mMessage.setText("");
			}
			run();
		}
	}

	/**
	 * 止まるタグまで進める。シナリオの最後まで進んだら再生終了
	 */
	private void run() {
		while (true) {
			// The list is fetched on every turn because jump, call and return can change the
			// current file.
			ArrayList<Element> list = load(mCurrent.filename);
			// Reaching the end of the current file, even a called one, ends the novel without
			// unwinding the call stack.
			if (mCurrent.point >= list.size()) {
				finishNovel();
				return;
			}
			// The position advances before the element runs. Tags therefore see point already at
			// the next element, and a call pushes a frame that resumes after the call tag.
			Element e = list.get(mCurrent.point++);
			if (e.name == null) {
				mMessage.append(e.text);
			} else if (!execute(e)) {
				return;
			}
		}
	}

	/**
	 * タグを実行する
	 * 
	 * @return 続けて進めるなら true
	 */
	private boolean execute(Element e) {
		String name = e.name;
		if (name.equals("*")) {
			// A label does nothing except record the most recent label passed.
			mCurrent.label = e.text;
		} else if (name.equals("l") || name.equals("p")) {
			mWaiting = true;
			mClearOnTap = name.equals("p");
			return false;
		} else if (name.equals("s")) {
			// Unlike l and p, s does not set mWaiting, so only a choice button can resume play.
			return false;
		} else if (name.equals("r")) {
			mMessage.append("\n");
		} else if (name.equals("cm")) {
			mMessage.setText("");
		} else if (name.equals("lname")) {
			mMessage.append(ResourceManager.lName);
		} else if (name.equals("fname")) {
			mMessage.append(ResourceManager.fName);
		} else if (name.equals("jump")) {
			jump(attribute(e, "storage"), attribute(e, "target"));
		} else if (name.equals("call")) {
			call(attribute(e, "storage"), attribute(e, "target"));
		} else if (name.equals("return") || name.equals("endmacro")) {
			mCurrent = mCallStack.pop();
		} else if (name.equals("macro")) {
			// point already sits just after the macro tag, so the recorded start is the first
			// element of the body. Skipping to endmacro keeps the definition itself from running.
			mMacros.put(attribute(e, "name"), new Macro(attribute(e, "name"), mCurrent.filename, mCurrent.point));
			skip("endmacro", null);
		} else if (name.equals("eval")) {
			eval(attribute(e, "exp"));
		} else if (name.equals("emb")) {
			// Text is appended only when the script ran. The shown value is the top of Moka's
			// stack.
			if (eval(attribute(e, "exp"))) {
				mMessage.append(mMoka.getStackTop().toString());
			}
		} else if (name.equals("if")) {
			// The branch runs only when the script succeeds and the top value's boolean form is 1.
			// Otherwise play moves to the matching endif, or just past an else at the same depth
			// so that the else branch runs.
			if (!eval(attribute(e, "exp")) || mMoka.getStackTop().getBoolValue() != 1) {
				skip("endif", "else");
			}
		} else if (name.equals("else")) {
			// Reaching else by executing it means the if branch ran, so the else branch is skipped
			// up to its endif.
			skip("endif", null);
		} else if (name.equals("endif")) {
			// 条件が真だった [if] の終わり
		} else if (name.equals("link")) {
			// [endlink] までの本文が選択肢の文字
			StringBuilder text = new StringBuilder();
			ArrayList<Element> list = load(mCurrent.filename);
			// Elements up to endlink are consumed here. Only their text is kept, and tags inside
			// the link are dropped.
			while (mCurrent.point < list.size() && !"endlink".equals(list.get(mCurrent.point).name)) {
				Element t = list.get(mCurrent.point++);
				text.append(t.name == null ? t.text : "");
			}
			// Steps past the endlink tag itself, or one past the end of the list if there is none.
			mCurrent.point++;
			Button button = new Button(this);
			button.setText(text);
			addChoice(button, attribute(e, "storage"), attribute(e, "target"));
		} else if (name.equals("button")) {
			ImageButton button = new ImageButton(this);
			button.setImageBitmap(ResourceManager.loadBitmap(getResources(), attribute(e, "graphic"), 1.0f));
			addChoice(button, attribute(e, "storage"), attribute(e, "target"));
		} else if (name.equals("rclick")) {
			// Any value other than false, including a missing attribute (null), turns the menu on.
			mCurrent.rclick = !"false".equals(attribute(e, "enabled"));
		} else if (name.equals("image")) {
			mBackground.setImageBitmap(ResourceManager.loadBitmap(getResources(), attribute(e, "storage"), 1.0f));
		} else if (name.equals("bgm")) {
			// Kept so that onResume can restart this track.
			mBgmName = attribute(e, "storage");
			Bgm.getInstance().playKpc(this, mBgmName, true, null);
		} else if (name.equals("stopbgm")) {
			mBgmName = null;
			Bgm.getInstance().stop();
		} else if (name.equals("se")) {
			MediaPlayer mp = ResourceManager.loadSound(this, attribute(e, "storage"));
			// A null player means the sound could not be loaded, and it is skipped.
			if (mp != null) {
				mp.start();
			}
		} else if (name.equals("oad")) {
			// The value must parse as an integer, or NumberFormatException is thrown. finishNovel
			// reports the running total.
			CommonData.setTempOad(this, CommonData.getTempOad(this) + Integer.parseInt(attribute(e, "value")));
		} else if (mMacros.containsKey(name)) {
			Macro macro = mMacros.get(name);
			// 呼び出し側がマクロ実行中なら %名前 をその属性で置き換えてから渡す
			HashMap<String, String> args = new HashMap<String, String>();
			// Arguments are resolved while mCurrent is still the caller, so a %name passed by a
			// macro to a nested macro takes the outer call's value.
			for (String key : e.attributes.keySet()) {
				args.put(key, attribute(e, key));
			}
			// call pushes the caller, already past this tag, and moves to the macro's file. The
			// position is then overwritten with the body start, so endmacro resumes after the
			// invocation.
			call(macro.filename, null);
			mCurrent.point = macro.point;
			// A fresh Macro for each call keeps the arguments of nested or repeated calls apart.
			mCurrent.macro = new Macro(name, macro.filename, macro.point);
			mCurrent.macro.attributes = args;
			mCurrent.inMacro = true;
		} else {
			DebugUtil.err("MainActivity.execute() - unknown tag " + name);
		}
		return true;
	}

	/**
	 * 属性の値。マクロ実行中は「%名前」をマクロ呼び出し時の属性に置き換える
	 */
	private String attribute(Element e, String key) {
		String value = e.attributes.get(key);
		// Values without %, or used outside a macro, are returned as written. An unknown %name
		// resolves to null.
		if (value != null && value.startsWith("%") && mCurrent.inMacro) {
			value = mCurrent.macro.attributes.get(value.substring(1));
		}
		return value;
	}

	private boolean eval(String exp) {
		// A semicolon is added to each expression before it runs. Callers treat the returned flag
		// as success.
		return mMoka.executeScript(exp + ";");
	}

	/**
	 * 対応する end（入れ子の if は数えて飛ばす）、または入れ子の外の other の次まで進める
	 */
	private void skip(String end, String other) {
		ArrayList<Element> list = load(mCurrent.filename);
		// Example: skip("endif", "else") over [if][else][endif][else]. The inner if raises depth
		// to 1, and the inner endif brings it back to 0 without stopping, because depth-- compares
		// before it decrements. The outer else, at depth 0, stops. If nothing matches, point ends
		// at the list size and run finishes the novel.
		int depth = 0;
		while (mCurrent.point < list.size()) {
			String name = list.get(mCurrent.point++).name;
			if ("if".equals(name)) {
				depth++;
			} else if (end.equals(name) && depth-- == 0) {
				return;
			} else if (name != null && name.equals(other) && depth == 0) {
				return;
			}
		}
	}

	/**
	 * ファイル（null は今のファイル）のラベル（null は先頭）へ移る
	 */
	private void jump(String storage, String target) {
		if (storage != null) {
			mCurrent.filename = storage;
		}
		// Without a target, play starts at element 0. Labels are stored without the asterisk while
		// targets include it, so target *start matches the label start.
		mCurrent.point = 0;
		ArrayList<Element> list = load(mCurrent.filename);
		// The loop does not stop early, so the last of several identical labels wins, and an
		// unknown target leaves play at element 0. The label element is the next one run.
		for (int i = 0; target != null && i < list.size(); i++) {
			if ("*".equals(list.get(i).name) && target.equals("*" + list.get(i).text)) {
				mCurrent.point = i;
			}
		}
	}

	/**
	 * 今の位置をスタックに積んで移る。[return] で戻る
	 */
	private void call(String storage, String target) {
		CallData next = new CallData();
		// The new frame inherits the menu, choice-lock and macro state, but its position comes
		// from jump. jump changes only the new frame, so the pushed one keeps the point just after
		// the call tag.
		next.rclick = mCurrent.rclick;
		next.locklink = mCurrent.locklink;
		next.filename = mCurrent.filename;
		next.macro = mCurrent.macro;
		next.inMacro = mCurrent.inMacro;
		mCallStack.push(mCurrent);
		mCurrent = next;
		jump(storage, target);
	}

	/**
	 * 選択肢を出す。選ぶとほかの選択肢は消え、移った先から再生を続ける
	 */
	private void addChoice(View view, final String storage, final String target) {
		// Adding a choice unlocks the choices. The first click locks them, so a second button
		// pressed before the buttons are removed cannot jump again.
		mCurrent.locklink = false;
		final ButtonFunc action = new ButtonFunc() {
			@Override
			public void func(ButtonFunc bf) {
				jump(storage, target);
			}
		};
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The jump applies to whatever frame is current at click time. The message is
				// cleared before play resumes from the target.
				if (!mCurrent.locklink) {
					mCurrent.locklink = true;
					mLinks.removeAllViews();
					mMessage.setText("");
					action.func(action);
					run();
				}
			}
		});
		mLinks.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * シナリオを読んで要素に分ける（読んだものは覚えておく）
	 */
	private ArrayList<Element> load(String filename) {
		ArrayList<Element> list = mScenarios.get(filename);
		if (list != null) {
			return list;
		}
		list = new ArrayList<Element>();
		try {
			// If an IOException occurs, the elements read so far are still cached, so the file is
			// not read again.
			BufferedReader br = ResourceManager.loadScenario(filename, this);
			String line;
			while ((line = br.readLine()) != null) {
				// Only lines that start exactly with ; or * are comments or labels. A leading
				// space makes them text.
				if (line.startsWith(";")) {
					continue;
				}
				if (line.startsWith("*")) {
					Element label = new Element();
					label.name = "*";
					label.text = line.substring(1).trim();
					list.add(label);
					continue;
				}
				int i = 0;
				while (i < line.length()) {
					// Text before each [ becomes a text element. Line ends add nothing, so
					// consecutive lines run together unless an r tag breaks them.
					int open = line.indexOf('[', i);
					if (open == -1) {
						open = line.length();
					}
					if (open > i) {
						Element text = new Element();
						text.text = line.substring(i, open);
						list.add(text);
					}
					if (open == line.length()) {
						break;
					}
					// 引用符の中の ] ではタグは閉じない
					int close = open + 1;
					boolean quoted = false;
					while (close < line.length() && (quoted || line.charAt(close) != ']')) {
						quoted ^= line.charAt(close) == '"';
						close++;
					}
					Element tag = new Element();
					// The first match is the tag name. Each later match is a name with an optional
					// value, quoted (spaces allowed) or unquoted. Example: image storage="bg
					// 1.png" gives tag image with storage set to bg 1.png.
					Matcher m = ATTRIBUTE.matcher(line.substring(open + 1, close));
					while (m.find()) {
						if (tag.name == null) {
							tag.name = m.group(1);
						} else {
							String value = m.group(2) == null ? "true" : m.group(2);
							tag.attributes.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
						}
					}
					// An empty [] has no name and is dropped.
					if (tag.name != null) {
						list.add(tag);
					}
					// Continues scanning just after the ] that closed the tag.
					i = close + 1;
				}
			}
			br.close();
		} catch (IOException e) {
			DebugUtil.err("MainActivity.load() - " + filename + " " + e.toString());
		}
		mScenarios.put(filename, list);
		return list;
	}

	/**
	 * 再生終了。ストーリーコード、プレのストーリーコード、集めたパラメータ（スタティック再生は0）を渡す
	 */
	private void finishNovel() {
		// Static playback always reports the parameter total as 0 instead of the accumulated oad
		// sum.
		String pa = CommonData.getTempStaticOad(this) ? "0" : String.valueOf(CommonData.getTempOad(this));
		// The story code is the kpc file name with ".kpc" removed; for example s01.kpc gives s01.
		transit("NovelFinishActivity", "ExtraNovelFinishCode", ResourceManager.kpcFileName.replace(".kpc", ""),
				"ExtraNovelFinishPcode", ResourceManager.pStoryCode, "ExtraNovelFinishPa", pa, false);
	}
}
