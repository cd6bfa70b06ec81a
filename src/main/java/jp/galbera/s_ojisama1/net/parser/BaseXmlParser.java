/*
 * Shared front end for the response parsers: doParse feeds the stream to an Android XmlPullParser
 * as UTF-8, checks that the first event is a set start tag, and then hands the parser, left just
 * past that tag, to the subclass parse. Subclasses read on from mParser, store each event type in
 * mEventType, and pass every start tag to parseError, so error and maintenance responses turn into
 * a DeveloperError instead of data.
 */
package jp.galbera.s_ojisama1.net.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlParser {

	private final String ENCODE		= "UTF-8";
	private final String TAG_SET	= "set";

	private final String TAG_ERROR			= "error";
	private final String TAG_CODE			= "code";
	private final String TAG_MESSAGE		= "message";
	private final String TAG_MAINTENANCE	= "maintenance";
	private final String TAG_TITLE			= "title";
	
	protected final String SPACER			= " - ";
	
	private final String LOG_HEADER		= "BaseXmlParser.doParse()";

	private final String ERROR_NO_SET = TAG_SET + "タグで始まっていません";
	
	protected final String ERROR_NECESSARY	= "必須タグが指定されていません";
	protected final String ERROR_INVALID	= "無効なタグがあります";

	/**
	 * Created once in the constructor and given new input on each doParse call; the subclass parse
	 * continues from wherever doParse left it.
	 */
	protected XmlPullParser mParser;
	protected int mEventType;

	public BaseXmlParser() {
		mParser = Xml.newPullParser();
	}

	public void doParse( InputStream is, BaseXmlData xmlData )
	throws DeveloperError {
		DebugUtil.log( LOG_HEADER + SPACER + "start" );
		try {
			mParser.setInput( is, ENCODE );
			// The root must be the very first event returned by next(); any other event or root
			// name ends with ERROR_NO_SET before the subclass runs.
			if (mParser.next() != XmlPullParser.START_TAG || ! mParser.getName().equals( TAG_SET )) {
				throw new DeveloperError( LOG_HEADER + SPACER + ERROR_NO_SET );
			}
		} catch (XmlPullParserException e) {
			throw new DeveloperError( LOG_HEADER + SPACER + e.getMessage() );
		} catch (IOException e) {
			throw new DeveloperError( LOG_HEADER + SPACER + e.getMessage() );
		}
		// Called outside the try, so parser exceptions thrown inside parse are left to the
		// subclass to handle.
		parse( xmlData );
		DebugUtil.log( LOG_HEADER + SPACER + "end" );
	}

	protected abstract void parse( BaseXmlData xmlData )
	throws DeveloperError;

	private final String LOG_HEADER2	= "BaseXmlParser.parseError()";
	
	protected void parseError( String tagName )
	throws DeveloperError {
		// Any other tag name returns with the parser untouched. For error and maintenance the rest
		// of the document is consumed and a DeveloperError is thrown on every path, so the
		// caller's loop never resumes.
		if (tagName.equals( TAG_ERROR )) {
			String code = "";
			String message = "";
			try {
				while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
					if (mEventType == XmlPullParser.START_TAG) {
						String tName = mParser.getName();
						// Only code and message start tags are allowed after an error tag; closing
						// tags and text between them are passed over.
						if (tName.equals( TAG_CODE )) {
							mParser.next();
							code = mParser.getText();
						} else if (tName.equals( TAG_MESSAGE )) {
							mParser.next();
							message = mParser.getText();
						} else {
							throw new DeveloperError( LOG_HEADER2 + SPACER + ERROR_INVALID );
						}
					}
				}
				if (code.equals( "" ) || message.equals( "" )) {
					throw new DeveloperError( LOG_HEADER2 + SPACER + ERROR_NECESSARY );
				}
				// With both values present, DeveloperError.convertCodeToKind maps the code string
				// to an error kind, and code and message go into the text.
				throw new DeveloperError( DeveloperError.convertCodeToKind( code ), LOG_HEADER2 + SPACER + "Api Error,code=" + code + ",message=" + message );
			} catch (XmlPullParserException e) {
				throw new DeveloperError( LOG_HEADER2 + SPACER + e.getMessage() );
			} catch (IOException e) {
				throw new DeveloperError( LOG_HEADER2 + SPACER + e.getMessage() );
			}
		} else if (tagName.equals( TAG_MAINTENANCE )) {
			String title = "";
			String message = "";
			try {
				while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
					if (mEventType == XmlPullParser.START_TAG) {
						String tName = mParser.getName();
						if (tName.equals( TAG_TITLE )) {
							mParser.next();
							title = mParser.getText();
						} else if (tName.equals( TAG_MESSAGE )) {
							mParser.next();
							message = mParser.getText();
						} else {
							throw new DeveloperError( LOG_HEADER2 + SPACER + ERROR_INVALID );
						}
					}
				}
				if (title.equals( "" ) || message.equals( "" )) {
					throw new DeveloperError( LOG_HEADER2 + SPACER + ERROR_NECESSARY );
				}
				// メンテナンス中：タイトルとメッセージを"###"区切りで渡す
				throw new DeveloperError( DeveloperError.KIND_MAINTENANCE, title + "###" + message );
			} catch (XmlPullParserException e) {
				throw new DeveloperError( LOG_HEADER2 + SPACER + e.getMessage() );
			} catch (IOException e) {
				throw new DeveloperError( LOG_HEADER2 + SPACER + e.getMessage() );
			}
		}
	}
}
