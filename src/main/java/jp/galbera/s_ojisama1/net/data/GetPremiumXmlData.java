/*
 * Holds premium chapters, each with a list of stories carrying a story code, a read marker, the
 * code of an item needed to unlock it, whether that item is held, and button and still images.
 * Chapter and Story are non-static inner classes, so callers build them through an instance of
 * this class, pass the list to setData and read it back with getChapters.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPremiumXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	private ArrayList<Chapter>	mChapters;

	/**
	 * Stored by reference; null leaves appends printing just the newline.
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
				// Chapter and story fields are joined with no separators and only one newline at
				// the end, and the three image fields are not written. A story with id 2, code s1,
				// read 0, item code i1 and item have 1 yields
				// id:2story_code:s1story_read:0item_code:i1item_have:1.
				str.append("チャプター");
				str.append("id:" + c.id);

				if (c.getStorys() != null)
				{
					for (Story s : c.getStorys())
					{
						str.append("id:" + s.id);
						str.append("story_code:" + s.story_code);
						str.append("story_read:" + s.story_read);
						str.append("item_code:" + s.item_code);
						str.append("item_have:" + s.item_have);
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
		private String				item_code;				// プレミアムイベントを解放するのに必要なアイテムの識別コード
		private String				item_have;				// プレミアムイベントを解放するのに必要なアイテムを所持しているかどうか
		private String				button_image;			// ストーリーボタンの画像
		private String				still_image;			// ストーリーを読んだ一枚絵の画像
		private String				button_image_wb;		// ボタン画像の文字無し

		/**
		 * Eight arguments, seven of them consecutive Strings, so their order must follow the field
		 * list; mismatched strings still compile.
		 */
		public Story(int _id, String _story_code, String _story_read, String _item_code, String _item_have,
		        String _button_image, String _still_image, String _button_image_wb)
		{
			id = _id;
			story_code = _story_code;
			story_read = _story_read;
			item_code = _item_code;
			item_have = _item_have;
			button_image = _button_image;
			still_image = _still_image;
			button_image_wb = _button_image_wb;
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

		public String getItemCode()
		{
			return item_code;
		}

		public String getItemHave()
		{
			return item_have;
		}

		public String getButtonImage()
		{
			return button_image;
		}

		public String getStillImage()
		{
			return still_image;
		}

		public String getButtonImageWb()
		{
			return button_image_wb;
		}
	}
}
