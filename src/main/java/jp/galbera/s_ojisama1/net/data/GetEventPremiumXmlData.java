/*
 * Holds a list of premium event chapters, each owning a list of stories with an id, code, read
 * marker and two image references, and writes them as text through appends. Chapter and Story are
 * non-static inner classes, so callers create them through an instance of this class, pass the
 * finished list to setData and read the same list back with getChapters.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEventPremiumXmlData extends BaseXmlData
{
	private static final long serialVersionUID = 1L;
	private ArrayList<Chapter> mChapters;

	/**
	 * Stores the list by reference, so later changes by the caller show through getChapters; null
	 * is allowed and makes appends write only the newline.
	 */
	public void setData(ArrayList<Chapter> chapters)
	{
		mChapters = chapters;
	}

	public ArrayList<Chapter> getChapters()
	{
		return mChapters;
	}

	public void appends(StringBuffer str)
	{
		if (mChapters != null)
		{
			for (Chapter c : mChapters)
			{
				// Fields run together with no separators and one newline only at the end, e.g.
				// chapter 3 holding story 7 with code a and read 1 gives the chapter label then
				// id:3id:7story_code:astory_read:1. Null strings print as null, and the image
				// fields are not written.
				str.append("チャプター");
				str.append("id:" + c.id);

				if (c.getStorys() != null)
				{
					for (Story s : c.getStorys())
					{
						str.append("id:" + s.id);
						str.append("story_code:" + s.story_code);
						str.append("story_read:" + s.story_read);
					}
				}
			}
		}
		str.append("\n");
	}

	public class Chapter implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		// プレミアムイベント
		private int					id;					// 各イベントに対してつけられるID
		private ArrayList<Story>	storys;

		public Chapter(int _id, ArrayList<Story> _storys)
		{
			id = _id;
			storys = _storys;
		}

		public int getId()
		{
			return id;
		}

		public ArrayList<Story> getStorys()
		{
			return storys;
		}
	}

	public class Story implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		// ストーリー
		private int					id;
		private String				story_code;				// 各ストーリーにつけられる識別コード
		private String				story_read;				// 各ストーリーの既読が済んだかどうか
		private String				button_image;			// ストーリーボタンの画像
		private String				still_image;			// ストーリーを読んだ一枚絵の画像

		public Story(int _id, String _story_code, String _story_read, String _button_image, String _still_image)
		{
			id = _id;
			story_code = _story_code;
			story_read = _story_read;
			button_image = _button_image;
			still_image = _still_image;
		}

		public int getId()
		{
			return id;
		}

		public String getStoryCode()
		{
			return story_code;
		}

		public String getStoryRead()
		{
			return story_read;
		}

		public String getButtonImage()
		{
			return button_image;
		}

		public String getStillImage()
		{
			return still_image;
		}
	}
}
