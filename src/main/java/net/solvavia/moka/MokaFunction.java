/*
 * Registry and implementations of the interpreter's built-in functions, which scripts reach by
 * name. init fills a name-to-index map and a parallel array of BuiltInFunction objects, and does
 * so only once. The interpreter checks a name with contains, turns it into an index with
 * getFunctionNum, and then calls call with that index and the argument list. Most built-ins write
 * their result into the shared static reValue and return it, so a result lasts only until the next
 * built-in writes that field. The others return shared constants such as NULL, TRUE, FALSE, VOID
 * or MINUSONE, which also answer most missing or mistyped arguments.
 */
package net.solvavia.moka;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class MokaFunction {
	/**
	 * Slots indexed by the number stored in funcMap; addFunction grows the array when it is full.
	 */
	private static BuiltInFunction [] funcList;
	/**
	 * Maps each script-visible name to its slot in funcList. It stays null until init runs, and
	 * that null is also the test for whether init has run.
	 */
	private static HashMap<String, Integer> funcMap = null;
	/**
	 * Number of used slots in funcList, which is also the index the next registration takes.
	 */
	private static int funcCount = 0;

	/**
	 * Shared result holder reused by most built-ins; any call that assigns it changes the value
	 * that an earlier caller may still hold.
	 */
	private static MokaValue reValue = new MokaValue();
	/**
	 * Used only by call when a function returns null, so that path does not overwrite reValue.
	 */
	private static MokaValue reValue2 = new MokaValue();
	/**
	 * Dictionary returned by getmokainfo; init builds it once and the same object is handed out
	 * each time.
	 */
	private static MokaValue mokaInfo = null;

	/**
	 * Contract for every built-in: it receives the evaluated arguments in call order and returns a
	 * MokaValue; call replaces a null return.
	 */
	public static interface BuiltInFunction {
		public MokaValue function(ArrayList<MokaValue> args);
	}

	/**
	 * Only static members are used, so no instances are created.
	 */
	private MokaFunction() {

	}

	/**
	 * The body runs only on the first call, while funcMap is still null; later calls, including
	 * those made through addFunction, return at once.
	 */
	static final void init() {
		if (funcMap == null) {
			funcCount = 0;
			// funcMap is set before any addFunction call below, so the init() inside addFunction
			// sees it non-null and does not enter this block again.
			funcMap = new HashMap<String, Integer>();
			// The registrations below fit in these 100 slots; further ones make addFunction grow
			// the array.
			funcList = new BuiltInFunction[100];

			// MOKA情報
			mokaInfo = MokaValue.getNewDic();
			// Entries of the info dictionary, which scripts read through getmokainfo under these
			// upper-case keys.
			mokaInfo.addDicValue("VERSION", new MokaValue("1.5.4"));
			mokaInfo.addDicValue("RELEASE", new MokaValue("2012.02.28"));
			mokaInfo.addDicValue("COPYRIGHT", new MokaValue("Copyright 2012 Example Studio All Rights Reserved."));

			addFunction("getmokainfo", new GetMokaInfo());

			addFunction("execstorage", new ExecStorage());
			addFunction("execscript", new ExecScript());
			addFunction("evalstorage", new EvalStorage());
			addFunction("evalscript", new EvalScript());
			addFunction("typeof", new Typeof());

			addFunction("gettime", new GetTime());
			addFunction("getdate", new GetDate());
			addFunction("getdatedic", new GetDateDic());

			addFunction("print", new Print());
			addFunction("println", new Println());

			addFunction("fread", new FileRead());
			addFunction("fwrite", new FileWrite());

			addFunction("strsplit", new StrSplit());
			addFunction("strlen", new StrLen());
			addFunction("strsub", new StrSub());
			addFunction("strchr", new StrChr());
			addFunction("strpos", new StrPos());
			addFunction("strlpos", new StrLastPos());

			addFunction("tolower", new ToLower());
			addFunction("toupper", new ToUpper());

			addFunction("isint", new IsInt());
			addFunction("isreal", new IsReal());

			addFunction("strtrim", new StrTrim());

			addFunction("replaceall", new ReplaceAll());
			addFunction("replacefirst", new ReplaceFirst());

			addFunction("sin", new Sin());
			addFunction("cos", new Cos());
			addFunction("tan", new Tan());
			addFunction("asin", new ArcSin());
			addFunction("acos", new ArcCos());
			addFunction("atan", new ArcTan());
			addFunction("atan2", new ArcTan2());
			addFunction("abs", new Abs());
			addFunction("sqrt", new Sqrt());
			addFunction("cbrt", new Cbrt());
			addFunction("exp", new Exp());
			addFunction("log", new Log());
			addFunction("log10", new Log10());
			addFunction("max", new Max());
			addFunction("min", new Min());
			addFunction("rand", new Rand());
			addFunction("pow", new Pow());

			addFunction("arraysave", new ArraySave());
			addFunction("arrayload", new ArrayLoad());
			addFunction("arraycount", new ArrayCount());
			// Alias for arraycount; a second ArrayCount instance gets its own slot.
			addFunction("arraylen", new ArrayCount());
			addFunction("arraydel", new ArrayDelete());
			addFunction("arrayreverse", new ArrayReverse());
			addFunction("arraycopy", new ArrayCopy());

			addFunction("dicsave", new DicSave());
			addFunction("dicload", new DicLoad());
			addFunction("diccount", new DicCount());
			// Alias for diccount, with its own DicCount instance and slot.
			addFunction("diclen", new DicCount());
			addFunction("dicdel", new DicDelete());
			addFunction("diccopy", new DicCopy());
			addFunction("dickeys", new DicKeys());
			addFunction("dicvalues", new DicValues());
			addFunction("dicsplit", new DicSplit());

			// HashMap matches names exactly, so these capitalised names are distinct from any
			// lower-case spelling.
			addFunction("Len", new Length());
			addFunction("Copy", new Copy());
		}
	}

	/**
	 * Can also be called from outside this class; it calls init first so the built-in table exists
	 * before the new entry is added. If the name is already present, it now points at the new
	 * slot, and the old slot stays filled but can no longer be reached by name.
	 */
	public static final void addFunction(String name, BuiltInFunction function) {
		init();
		// Grows the array by 10 slots when it is full: at funcCount 100 the array becomes 110 long
		// and old entries keep their indices, so stored numbers stay valid.
		if (funcCount >= funcList.length) {
			BuiltInFunction [] newList = new BuiltInFunction[funcList.length + 10];
			System.arraycopy(funcList, 0, newList, 0, funcList.length);
			funcList = newList;
		}
		funcMap.put(name, funcCount);
		funcList[funcCount] = function;
		funcCount++;
	}

	/**
	 * init must have run first, since funcMap is null before that.
	 */
	static boolean contains(String name) {
		return funcMap.containsKey(name);
	}

	/**
	 * The name must already be registered: HashMap.get returns null for an unknown name and
	 * unboxing that to int throws NullPointerException, so callers check contains first.
	 */
	static int getFunctionNum(String name) {
		return funcMap.get(name);
	}

	/**
	 * Dispatches by the slot number from getFunctionNum. The result may be reValue, a shared
	 * constant or another object, so callers should take what they need from it before the next
	 * built-in call.
	 */
	static MokaValue call(int num, ArrayList<MokaValue> args) {
		MokaValue re = funcList[num].function(args);
		// None of the built-ins shown here returns null; for one that does, reValue2 is returned
		// after assignBFunc(num), so callers never see null.
		if (re == null) {
			reValue2.assignBFunc(num);
			re = reValue2;
		}
		return re;
	}

	/**
	 * GetMokaInfo<br>
	 *
	 *	Mokaの情報を取得します<br>
	 *
	 */
	static class GetMokaInfo implements BuiltInFunction {
		/**
		 * Ignores its arguments and returns the dictionary that init built, the same object every
		 * time rather than a copy.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			return mokaInfo;
		}
	}

	/**
	 * ExecStorage<br>
	 *
	 *	指定されたファイルを実行します<br>
	 *
	 */
	static class ExecStorage implements BuiltInFunction {
		/**
		 * Runs the file named by the first argument in a fresh Moka inside a new global
		 * environment. It returns TRUE when executeFile reports success, and FALSE for no
		 * argument, a non-string argument or a failed run.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.FALSE;
			} else {
				MokaValue v1 = args.get(0);
				if (v1.cast(MokaValue.STRING)) {
					// enterNewEnv and exitEnv bracket the run, so the script executes in its own
					// environment and the caller's environment is current again afterwards.
					Global.enterNewEnv();
					Moka m = new Moka(true);
					boolean b = m.executeFile(v1.stringValue);
					Global.exitEnv();
					return (b) ? (MokaValue.TRUE) : (MokaValue.FALSE);
				} else {
					return MokaValue.FALSE;
				}
			}
		}
	}
	/**
	 * ExecScript<br>
	 *
	 *	指定されたスクリプトを実行します<br>
	 *
	 */
	static class ExecScript implements BuiltInFunction {
		/**
		 * Same as execstorage, except the first argument is the script source text, passed to
		 * executeScript instead of a file path.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.FALSE;
			} else {
				MokaValue v1 = args.get(0);
				if (v1.cast(MokaValue.STRING)) {
					Global.enterNewEnv();
					Moka m = new Moka(true);
					boolean b = m.executeScript(v1.stringValue);
					Global.exitEnv();
					return (b) ? (MokaValue.TRUE) : (MokaValue.FALSE);
				} else {
					return MokaValue.FALSE;
				}
			}
		}
	}

	/**
	 * EvalStorage<br>
	 *
	 *	指定されたファイルを実行します<br>
	 *
	 */
	static class EvalStorage implements BuiltInFunction {
		/**
		 * Like execstorage, but it returns the value left on top of the interpreter's stack after
		 * the run, placed in reValue. It returns VOID for no argument, a non-string argument or a
		 * failed run.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.VOID;
			} else {
				MokaValue v1 = args.get(0);
				if (v1.cast(MokaValue.STRING)) {
					Global.enterNewEnv();
					Moka m = new Moka(true);
					// Both flags are turned off before the run, unlike the exec functions, which
					// keep the Moka defaults.
					m.flag_optimize = false;
					m.flag_outputCode = false;
					boolean b = m.executeFile(v1.stringValue);
					if (b) {
						// The stack top is read before exitEnv, and exitEnv is called on both the
						// success and the failure branch, so the entered environment is left
						// before returning.
						reValue.assign(m.getStackTop());
						Global.exitEnv();
						return reValue;
					} else {
						Global.exitEnv();
						return MokaValue.VOID;
					}
				} else {
					return MokaValue.VOID;
				}
			}
		}
	}

	/**
	 * EvalScript<br>
	 *
	 *	指定されたスクリプトを実行します<br>
	 *
	 */
	static class EvalScript implements BuiltInFunction {
		/**
		 * Script-text counterpart of evalstorage: same flags, same stack-top result and same VOID
		 * cases, but it calls executeScript on the source string.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.VOID;
			} else {
				MokaValue v1 = args.get(0);
				if (v1.cast(MokaValue.STRING)) {
					Global.enterNewEnv();
					Moka m = new Moka(true);
					m.flag_optimize = false;
					m.flag_outputCode = false;
					boolean b = m.executeScript(v1.stringValue);
					if (b) {
						reValue.assign(m.getStackTop());
						Global.exitEnv();
						return reValue;
					} else {
						Global.exitEnv();
						return MokaValue.VOID;
					}
				} else {
					return MokaValue.VOID;
				}
			}
		}
	}

	/**
	 * Typeof<br>
	 *
	 *	実引数の型を文字列型で返します<br>
	 *
	 */
	static class Typeof implements BuiltInFunction {
		/**
		 * Places what typeOf gives for the first argument in reValue; returns NULL when no
		 * argument is given.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v1 = args.get(0);
				MokaFunction.reValue.assign(v1.typeOf());
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * GetTime<br>
	 *
	 *	現在の時刻をミリ秒単位で取得します<br>
	 *
	 */
	static class GetTime implements BuiltInFunction {
		/**
		 * Stores milliseconds since the epoch from System.currentTimeMillis in reValue as a long;
		 * arguments are ignored.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaFunction.reValue.assign(System.currentTimeMillis());
			return MokaFunction.reValue;
		}
	}

	/**
	 * GetDate<br>
	 *
	 *	現在の日時を 年月日時分秒 の順で取得します<br>
	 *
	 */
	static class GetDate implements BuiltInFunction {
		/**
		 * Builds a local-time string in the form year/month/day hour:minute:second from the
		 * default Calendar, with no zero padding.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			Calendar cal = Calendar.getInstance();
			int cal_year = cal.get(Calendar.YEAR);
			int cal_month = cal.get(Calendar.MONTH);
			int cal_date = cal.get(Calendar.DATE);
			int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
			int cal_minute = cal.get(Calendar.MINUTE);
			int cal_second = cal.get(Calendar.SECOND);;
			// Calendar.MONTH counts from 0, hence the +1: in March MONTH is 2 and the text shows
			// 3. Without padding, five past nine and 3 seconds prints as 9:5:3.
			String str = cal_year+"/"+(cal_month+1)+"/"+cal_date+" "+cal_hour+":"+cal_minute+":"+cal_second;
			MokaFunction.reValue.assign(str);
			return MokaFunction.reValue;
		}
	}

	/**
	 * GetDateDic<br>
	 *
	 *	現在の日時を 年月日時分秒 の連想配列で取得します<br>
	 *
	 */
	static class GetDateDic implements BuiltInFunction {
		/**
		 * Fills reValue with a fresh dictionary of the current local date and time parts, stored
		 * as integers under upper-case keys.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			Calendar cal = Calendar.getInstance();
			int cal_year = cal.get(Calendar.YEAR);
			int cal_month = cal.get(Calendar.MONTH);
			int cal_date = cal.get(Calendar.DATE);
			int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
			int cal_minute = cal.get(Calendar.MINUTE);
			int cal_second = cal.get(Calendar.SECOND);;
			// Assigning a new map first replaces whatever reValue held from the previous call
			// before the keys are added.
			MokaFunction.reValue.assign(new HashMap<String, MokaValue>());
			MokaFunction.reValue.addDicValue("YEAR", new MokaValue(cal_year));
			// MONTH is stored as Calendar gives it, counting from 0 with January as 0, unlike
			// getdate, which adds 1.
			MokaFunction.reValue.addDicValue("MONTH", new MokaValue(cal_month));
			MokaFunction.reValue.addDicValue("DAY", new MokaValue(cal_date));
			MokaFunction.reValue.addDicValue("HOUR", new MokaValue(cal_hour));
			MokaFunction.reValue.addDicValue("MINUTE", new MokaValue(cal_minute));
			MokaFunction.reValue.addDicValue("SECOND", new MokaValue(cal_second));
			return MokaFunction.reValue;
		}
	}

	/**
	 * Print<br>
	 *
	 *	実引数を文字列型にして表示します<br>
	 *
	 */
	static class Print implements BuiltInFunction {
		/**
		 * Concatenates the string forms of all arguments with no separator, writes them to
		 * standard output with no newline, and also returns that text. With no arguments it prints
		 * nothing and returns an empty string.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			int len = args.size();
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<len; i++) {
				MokaValue v = args.get(i);
				sb.append(v);
			}
			String str = sb.toString();
			System.out.print(str);
			MokaValue v = MokaFunction.reValue;
			v.assign(str);
			return v;
		}
	}

	/**
	 * Println<br>
	 *
	 *	実引数を文字列型にして改行を付けて表示します<br>
	 *
	 */
	static class Println implements BuiltInFunction {
		/**
		 * Same as print but writes a '\n' after the text; the returned string does not include the
		 * newline.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			int len = args.size();
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<len; i++) {
				MokaValue v = args.get(i);
				sb.append(v);
			}
			String str = sb.toString();
			System.out.print(str);
			System.out.print('\n');
			MokaValue v = MokaFunction.reValue;
			v.assign(str);
			return v;
		}
	}

	/**
	 * FileRead()<br>
	 *
	 *	指定したパスのファイルの内容を読み込みます<br>
	 *
	 */
	static class FileRead implements BuiltInFunction {
		/**
		 * Reads the whole file named by the first argument and returns its bytes decoded as UTF-8
		 * in reValue. It returns NULL for no argument, a non-string argument, a missing file, an
		 * I/O error, or a size that an int-indexed byte array cannot hold.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (!v.cast(MokaValue.STRING)) {
					return MokaValue.NULL;
				} else {
					String filename = v.stringValue;
					File file = new File(filename);
					if (!file.exists()) {
						return MokaValue.NULL;
					} else {
						long size = file.length();
						// A byte array's length is an int, so files of Integer.MAX_VALUE bytes or
						// more are refused before any allocation.
						if (size >= Integer.MAX_VALUE) {
							return MokaValue.NULL;
						} else {
							byte[] array = new byte[(int)size];
							try {
								// The inner finally closes the stream whether read succeeds or
								// throws; the outer catch then prints the trace and turns any
								// IOException into NULL.
								FileInputStream fis = new FileInputStream(file);
								try {
									fis.read(array);
								} finally {
									fis.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
								return MokaValue.NULL;
							}
							try {
								// Invalid UTF-8 sequences are replaced during decoding rather than
								// raising an error; the catch only covers an unsupported charset
								// name.
								MokaFunction.reValue.assign(new String(array, "UTF-8"));
								return MokaFunction.reValue;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								return MokaValue.NULL;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * FileWrite()<br>
	 *
	 *	指定したパスのファイルにデータを書き込む<br>
	 *
	 */
	static class FileWrite implements BuiltInFunction {
		/**
		 * Writes the second argument's text, encoded as UTF-8, to the path in the first argument,
		 * replacing any existing content. It returns TRUE on success, and FALSE for fewer than two
		 * arguments, an argument that will not cast to a string, or any exception from mkdir,
		 * opening or writing.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.FALSE;
			} else {
				MokaValue v1 = args.get(0);
				MokaValue v2 = args.get(1);
				if (!v1.cast(MokaValue.STRING) || !v2.cast(MokaValue.STRING)) {
					return MokaValue.FALSE;
				} else {
					File file = new File(v1.stringValue);
					try {
						// MokaUtil.mkdir receives the target file and runs before the stream is
						// opened; its exceptions are caught along with the rest.
						MokaUtil.mkdir(file);
						FileOutputStream fos = new FileOutputStream(file);
						try {
							fos.write(v2.stringValue.getBytes("UTF-8"));
						} finally {
							// finally closes the stream even when write throws; the exception then
							// reaches the catch and FALSE is returned.
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return MokaValue.FALSE;
					}
					return MokaValue.TRUE;
				}
			}
		}
	}

	/**
	 * StrSplit<br>
	 *
	 *	文字列を分割します<br>
	 *
	 */
	static class StrSplit implements BuiltInFunction {
		/**
		 * Splits the first string on the second, which String.split treats as a regular
		 * expression, and returns the pieces as a new array in reValue. It returns NULL for fewer
		 * than two arguments or an argument that will not cast to a string.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				MokaValue v2 = args.get(1);
				if (!v.cast(MokaValue.STRING) || !v2.cast(MokaValue.STRING)) {
					return MokaValue.NULL;
				}
				String l = v.stringValue;
				String r = v2.stringValue;
				// split drops trailing empty pieces, so "a,b,," split on "," gives ["a","b"],
				// while the leading empty piece from ",a" is kept. Because the separator is a
				// regex, "a.b" split on "." yields an empty array, since "." matches every
				// character.
				String[] strs = l.split(r);
				int len = strs.length;
				ArrayList<MokaValue> array = new ArrayList<MokaValue>();

				for (int i=0; i<len; i++) {
					array.add(new MokaValue(strs[i]));
				}
				MokaFunction.reValue.assign(array);
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * StrLen<br>
	 *
	 *	文字列の長さを取得します<br>
	 *
	 */
	static class StrLen implements BuiltInFunction {
		/**
		 * Returns the string's character count in reValue. It returns -1 for no argument or a
		 * first argument not already of STRING type; no cast is tried, so a number gives -1.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaValue re = MokaFunction.reValue;
			// Loading -1 first lets both early returns hand back the error value without another
			// assign.
			re.assign(-1L);
			if (args.size()==0) {
				return re;
			}
			MokaValue v = args.get(0);
			if (v.type != MokaValue.STRING) {
				return re;
			}
			re.assign(v.stringValue.length());
			return re;
		}
	}

	/**
	 * StrSub<br>
	 *
	 *	部分文字列を取得します<br>
	 *
	 */
	static class StrSub implements BuiltInFunction {
		/**
		 * Returns a substring by character index. With two arguments it runs from start to the end
		 * of the string; with three it runs from start to end, exclusive, with end clamped to the
		 * length. It returns NULL for fewer than two arguments, a first argument that will not
		 * cast to a string, or indexes that fail the checks below.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			int alen = args.size();
			if (alen<2) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (!v.cast(MokaValue.STRING)) {
					return MokaValue.NULL;
				} else {
					int len = v.stringValue.length();
					int start = 0;
					int end = 0;
					if (alen==2) {
						MokaValue v1 = args.get(1);
						if (!v1.cast(MokaValue.INTEGER)) {
							return MokaValue.NULL;
						}
						// A start equal to len is accepted and yields an empty string, so
						// strsub("hello", 5) gives "". A negative or larger start gives NULL.
						if (v1.intValue < 0 || v1.intValue > len) {
							return MokaValue.NULL;
						}
						start = (int) v1.intValue;
						end = len;
					} else {
						MokaValue v1 = args.get(1);
						MokaValue v2 = args.get(2);
						if (!v1.cast(MokaValue.INTEGER) || !v2.cast(MokaValue.INTEGER)) {
							return MokaValue.NULL;
						}
						start = (int) v1.intValue;
						end = (int) v2.intValue;
						// The clamp lets an over-long end mean "to the end": strsub("hello", 1,
						// 99) gives "ello".
						if (end > len) {
							end = len;
						}
						// A start that is not below end is refused, so this form never returns an
						// empty string: strsub("hello", 2, 2) gives NULL, and a negative end
						// always fails here.
						if (start < 0 || start >= end) {
							return MokaValue.NULL;
						}
					}
					String s = v.stringValue.substring(start, end);
					MokaFunction.reValue.assign(s);
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * StrChr<br>
	 *
	 *	指定した位置の文字を取得します<br>
	 *
	 */
	static class StrChr implements BuiltInFunction {
		/**
		 * Returns the character at the given index as a one-character string. Both arguments must
		 * already be STRING and INTEGER, since no cast is tried, and the index must lie between 0
		 * and length-1; otherwise the result is NULL.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue str = args.get(0);
				MokaValue index = args.get(1);
				if (str.type!=MokaValue.STRING || index.type!=MokaValue.INTEGER) {
					return MokaValue.NULL;
				}
				if (index.intValue >= 0 && str.stringValue.length() > index.intValue) {
					String r = String.valueOf(str.stringValue.charAt((int) index.intValue));
					MokaFunction.reValue.assign(r);
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * StrPos<br>
	 *
	 *	指定された文字列の位置を取得します<br>
	 *
	 */
	static class StrPos implements BuiltInFunction {
		/**
		 * Returns the index of the first occurrence of the second string in the first. It returns
		 * -1 when the string is absent, when fewer than two arguments are given, or when either
		 * argument is not of STRING type. An empty search string is found at 0.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaValue re = MokaFunction.reValue;
			re.assign(-1L);
			if (args.size()<2) {
				return re;
			} else {
				MokaValue v = args.get(0);
				MokaValue v2 = args.get(1);
				if (v.type != MokaValue.STRING || v2.type != MokaValue.STRING) {
					return re;
				}
				int index = v.stringValue.indexOf(v2.stringValue);
				re.assign(index);
				return re;
			}
		}
	}

	/**
	 * StrLastPos<br>
	 *
	 *	指定された文字列の位置を末尾から取得します<br>
	 *
	 */
	static class StrLastPos implements BuiltInFunction {
		/**
		 * Same as strpos but searches from the end; an empty search string is found at the
		 * string's length, so strlpos("abc", "") gives 3.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaValue re = MokaFunction.reValue;
			re.assign(-1L);
			if (args.size()<2) {
				return re;
			} else {
				MokaValue v = args.get(0);
				MokaValue v2 = args.get(1);
				if (v.type != MokaValue.STRING || v2.type != MokaValue.STRING) {
					return re;
				}
				int index = v.stringValue.lastIndexOf(v2.stringValue);
				re.assign(index);
				return re;
			}
		}
	}

	/**
	 * ToLower<br>
	 *
	 *	小文字に変換します<br>
	 *
	 */
	static class ToLower implements BuiltInFunction {
		/**
		 * Lower-cases the first argument after a cast to STRING, using the JVM's default locale;
		 * returns NULL for no argument or a failed cast.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.STRING)) {
					MokaFunction.reValue.assign(v.stringValue.toLowerCase());
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ToUpper<br>
	 *
	 *	大文字に変換します<br>
	 *
	 */
	static class ToUpper implements BuiltInFunction {
		/**
		 * Upper-case counterpart of tolower, with the same default-locale rule and the same NULL
		 * cases.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.STRING)) {
					MokaFunction.reValue.assign(v.stringValue.toUpperCase());
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * IsInt<br>
	 *
	 *	文字列が整数型なら true,それ以外は false<br>
	 *
	 */
	static class IsInt implements BuiltInFunction {
		/**
		 * Returns TRUE only if the argument casts to STRING and then to INTEGER; the && skips the
		 * integer cast when the string cast fails.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.FALSE;
			} else {
				MokaValue v = args.get(0);
				return (v.cast(MokaValue.STRING)&&v.cast(MokaValue.INTEGER)) ? (MokaValue.TRUE) : (MokaValue.FALSE);
			}
		}
	}

	/**
	 * IsReal<br>
	 *
	 *	文字列が実数型なら true,それ以外は false<br>
	 *
	 */
	static class IsReal implements BuiltInFunction {
		/**
		 * Same test as isint, with REAL as the second cast.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.FALSE;
			} else {
				MokaValue v = args.get(0);
				return (v.cast(MokaValue.STRING)&&v.cast(MokaValue.REAL)) ? (MokaValue.TRUE) : (MokaValue.FALSE);
			}
		}
	}

	/**
	 * StrTrim<br>
	 *
	 *	前後の空白を削除します<br>
	 *
	 */
	static class StrTrim implements BuiltInFunction {
		/**
		 * Strips leading and trailing tabs and ASCII spaces; when a second argument has bool value
		 * 1, the full-width space is stripped as well. Newlines and other whitespace are kept,
		 * unlike String.trim. No argument or a non-string argument gives an empty string.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				MokaFunction.reValue.assign("");
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.STRING)) {
					if (args.size()>=2 && (args.get(1).getBoolValue()==1)) {
						MokaFunction.reValue.assign(v.stringValue.replaceAll("^[\\t 　]*","").replaceAll("[\\t 　]*$",""));
					} else {
						MokaFunction.reValue.assign(v.stringValue.replaceAll("^[\\t ]*","").replaceAll("[\\t ]*$",""));
					}
				} else {
					MokaFunction.reValue.assign("");
				}
			}
			return MokaFunction.reValue;
		}
	}

	/**
	 * ReplaceAll<br>
	 *
	 *	文字列内の置換を行います<br>
	 *
	 */
	static class ReplaceAll implements BuiltInFunction {
		/**
		 * Replaces every match of the second argument, a regular expression, with the third, in
		 * which $ and \ have special meaning as in Java replacement strings. Fewer than three
		 * arguments, a failed cast, a bad pattern or a bad replacement all give an empty string.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaValue re = MokaFunction.reValue;
			if (args.size()<3) {
				re.assign("");
			} else {
				MokaValue str = args.get(0);
				MokaValue src = args.get(1);
				MokaValue dst = args.get(2);
				if (!str.cast(MokaValue.STRING) || !src.cast(MokaValue.STRING) || !dst.cast(MokaValue.STRING)) {
					re.assign("");
				} else {
					try {
						// Example: replaceall("a1b22", "[0-9]+", "#") gives "a#b#".
						re.assign(str.stringValue.replaceAll(src.stringValue, dst.stringValue));
					} catch (Exception e) {
						re.assign("");
					}
				}
			}
			return re;
		}
	}

	/**
	 * ReplaceFirst<br>
	 *
	 *	文字列内の置換を行います<br>
	 *
	 */
	static class ReplaceFirst implements BuiltInFunction {
		/**
		 * Same as replaceall but replaces only the first match: replacefirst("a1b22", "[0-9]+",
		 * "#") gives "a#b22".
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaValue re = MokaFunction.reValue;
			if (args.size()<3) {
				re.assign("");
			} else {
				MokaValue str = args.get(0);
				MokaValue src = args.get(1);
				MokaValue dst = args.get(2);
				if (!str.cast(MokaValue.STRING) || !src.cast(MokaValue.STRING) || !dst.cast(MokaValue.STRING)) {
					re.assign("");
				} else {
					try {
						re.assign(str.stringValue.replaceFirst(src.stringValue, dst.stringValue));
					} catch (Exception e) {
						re.assign("");
					}
				}
			}
			return re;
		}
	}

	/**
	 * Sin<br>
	 *
	 *	sin関数<br>
	 *
	 */
	static class Sin implements BuiltInFunction {
		/**
		 * Takes the argument in radians after a cast to REAL; returns NULL for no argument or a
		 * failed cast.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.sin(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Cos<br>
	 *
	 *	cos関数<br>
	 *
	 */
	static class Cos implements BuiltInFunction {
		/**
		 * Same pattern as sin, using Math.cos.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.cos(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Tan<br>
	 *
	 *	tan関数<br>
	 *
	 */
	static class Tan implements BuiltInFunction {
		/**
		 * Math.tan in radians; near odd multiples of pi/2 the result is very large rather than an
		 * error.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.tan(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ArcSin<br>
	 *
	 *	ArcSin関数<br>
	 *
	 */
	static class ArcSin implements BuiltInFunction {
		/**
		 * Math.asin: inputs outside -1 to 1, such as 2, give NaN, which is returned as an ordinary
		 * real.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.asin(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ArcCos<br>
	 *
	 *	ArcCos関数<br>
	 *
	 */
	static class ArcCos implements BuiltInFunction {
		/**
		 * Math.acos, with the same -1 to 1 domain; the result lies between 0 and pi.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.acos(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ArcTan<br>
	 *
	 *	ArcTan関数<br>
	 *
	 */
	static class ArcTan implements BuiltInFunction {
		/**
		 * Math.atan; the result lies between -pi/2 and pi/2.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.atan(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ArcTan2<br>
	 *
	 *	ArcTan2関数<br>
	 *
	 */
	static class ArcTan2 implements BuiltInFunction {
		/**
		 * The first argument is y and the second x, as in Math.atan2, so atan2(1, 0) is pi/2. Both
		 * arguments must cast to REAL.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue a = args.get(0);
				MokaValue b = args.get(1);
				if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.atan2(a.realValue, b.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Abs<br>
	 *
	 *	Abs関数<br>
	 *
	 */
	static class Abs implements BuiltInFunction {
		/**
		 * Works on the real value after the cast, so abs(-3) computes Math.abs(-3.0).
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.abs(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Sqrt<br>
	 *
	 *	Sqrt関数<br>
	 *
	 */
	static class Sqrt implements BuiltInFunction {
		/**
		 * Negative inputs give NaN from Math.sqrt.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.sqrt(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Cbrt<br>
	 *
	 *	Cbrt関数<br>
	 *
	 */
	static class Cbrt implements BuiltInFunction {
		/**
		 * Unlike sqrt, cbrt is defined for negatives: cbrt(-8) gives -2.0.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.cbrt(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Exp<br>
	 *
	 *	Exp関数<br>
	 *
	 */
	static class Exp implements BuiltInFunction {
		/**
		 * Arguments above roughly 709.78 overflow to Infinity.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.exp(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Log<br>
	 *
	 *	log関数<br>
	 *
	 */
	static class Log implements BuiltInFunction {
		/**
		 * Natural logarithm: log(0) is -Infinity and negative inputs give NaN.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.log(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Log10<br>
	 *
	 *	Log10関数<br>
	 *
	 */
	static class Log10 implements BuiltInFunction {
		/**
		 * Base-10 logarithm with the same zero and negative rules as log; log10(1000) gives 3.0.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue v = args.get(0);
				if (v.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.log10(v.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Max<br>
	 *
	 *	Max関数<br>
	 *
	 */
	static class Max implements BuiltInFunction {
		/**
		 * Two integers are compared with the long overload, while integer/real pairs use Math.max
		 * on doubles, so max(3, 2.5) gives 3.0. Any other pairing is cast to REAL first and gives
		 * NULL if that fails; fewer than two arguments also give NULL.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue a = args.get(0);
				MokaValue b = args.get(1);
				switch (a.type) {
				case MokaValue.INTEGER:
					switch (b.type) {
					case MokaValue.INTEGER:
						// Both intValue operands select Math.max(long, long), so no conversion to
						// real happens here.
						MokaFunction.reValue.assign(Math.max(a.intValue, b.intValue));
						break;
					case MokaValue.REAL:
						MokaFunction.reValue.assign(Math.max(a.intValue, b.realValue));
						break;
					default:
						if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
							MokaFunction.reValue.assign(Math.max(a.realValue, b.realValue));
						} else {
							return MokaValue.NULL;
						}
					}
					return MokaFunction.reValue;
				case MokaValue.REAL:
					switch (b.type) {
					case MokaValue.INTEGER:
						MokaFunction.reValue.assign(Math.max(a.realValue, b.intValue));
						break;
					case MokaValue.REAL:
						MokaFunction.reValue.assign(Math.max(a.realValue, b.realValue));
						break;
					default:
						if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
							MokaFunction.reValue.assign(Math.max(a.realValue, b.realValue));
						} else {
							return MokaValue.NULL;
						}
					} return MokaFunction.reValue;
				// The empty default falls out of the switch to the shared real-cast path below,
				// used when a is neither INTEGER nor REAL.
				default:
				}
				if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.max(a.realValue, b.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Min<br>
	 *
	 *	Min関数<br>
	 *
	 */
	static class Min implements BuiltInFunction {
		/**
		 * Mirror of max using Math.min with the same type rules: min(3, 2.5) gives 2.5, and min(3,
		 * 4) stays on the long overload and gives 3.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue a = args.get(0);
				MokaValue b = args.get(1);
				switch (a.type) {
				case MokaValue.INTEGER:
					switch (b.type) {
					case MokaValue.INTEGER:
						MokaFunction.reValue.assign(Math.min(a.intValue, b.intValue));
						break;
					case MokaValue.REAL:
						MokaFunction.reValue.assign(Math.min(a.intValue, b.realValue));
						break;
					default:
						if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
							MokaFunction.reValue.assign(Math.min(a.realValue, b.realValue));
						} else {
							return MokaValue.NULL;
						}
					}
					return MokaFunction.reValue;
				case MokaValue.REAL:
					switch (b.type) {
					case MokaValue.INTEGER:
						MokaFunction.reValue.assign(Math.min(a.realValue, b.intValue));
						break;
					case MokaValue.REAL:
						MokaFunction.reValue.assign(Math.min(a.realValue, b.realValue));
						break;
					default:
						if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
							MokaFunction.reValue.assign(Math.min(a.realValue, b.realValue));
						} else {
							return MokaValue.NULL;
						}
					} return MokaFunction.reValue;
				default:
				}
				if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.min(a.realValue, b.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * Rand<br>
	 *
	 *	Rand関数(0〜1の範囲で返す)<br>
	 *
	 */
	static class Rand implements BuiltInFunction {
		/**
		 * Math.random gives a real in [0, 1): 0 can occur and 1 cannot. Arguments are ignored.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			MokaFunction.reValue.assign(Math.random());
			return MokaFunction.reValue;
		}
	}

	/**
	 * Pow<br>
	 *
	 *	Pow関数<br>
	 *
	 */
	static class Pow implements BuiltInFunction {
		/**
		 * Both arguments are cast to REAL, so pow(2, 3) computes Math.pow(2.0, 3.0), which is 8.0.
		 * Returns NULL for fewer than two arguments or a failed cast.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.NULL;
			} else {
				MokaValue a = args.get(0);
				MokaValue b = args.get(1);
				if (a.cast(MokaValue.REAL) && b.cast(MokaValue.REAL)) {
					MokaFunction.reValue.assign(Math.pow(a.realValue, b.realValue));
					return MokaFunction.reValue;
				} else {
					return MokaValue.NULL;
				}
			}
		}
	}

	/**
	 * ArraySave<br>
	 *
	 *	配列を保存します<br>
	 *
	 */
	static class ArraySave implements BuiltInFunction {
		/**
		 * Serialises a value already of ARRAY type through SaveArrays.saveArray and returns the
		 * result in reValue, or NULL otherwise; arrayload reads that form back.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue array = args.get(0);
				if (array.type!=MokaValue.ARRAY) {
					return MokaValue.NULL;
				}
				MokaFunction.reValue.assign(SaveArrays.saveArray(array, 0));
				return MokaFunction.reValue;
			}
		}
	}
	/**
	 * ArrayLoad<br>
	 *
	 *	ArraySaveで保存した配列を復元します<br>
	 *
	 */
	static class ArrayLoad implements BuiltInFunction {
		/**
		 * Returns SaveArrays.loadArray's result directly rather than through reValue; the argument
		 * must already be of STRING type.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue str = args.get(0);
				if (str.type!=MokaValue.STRING) {
					return MokaValue.NULL;
				} else {
					return SaveArrays.loadArray(str);
				}
			}
		}
	}

	/**
	 * ArrayCount<br>
	 *
	 *	配列の長さを取得します<br>
	 *
	 */
	static class ArrayCount implements BuiltInFunction {
		/**
		 * Returns the element count of an ARRAY value, or MINUSONE for no argument or any other
		 * type; also registered as arraylen.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.MINUSONE;
			} else {
				MokaValue v = args.get(0);
				if (v.type != MokaValue.ARRAY) {
					return MokaValue.MINUSONE;
				}
				MokaFunction.reValue.assign(v.array.size());
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * ArrayDelete<br>
	 *
	 *	配列の要素を削除します<br>
	 *
	 */
	static class ArrayDelete implements BuiltInFunction {
		/**
		 * Removes one element in place from the caller's array, shifting later elements down.
		 * Returns TRUE on removal, and FALSE for fewer than two arguments, a non-array, an index
		 * that will not cast to INTEGER, or an index outside 0 to size-1.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.FALSE;
			} else {
				MokaValue array = args.get(0);
				MokaValue index = args.get(1);
				if (array.type != MokaValue.ARRAY || !index.cast(MokaValue.INTEGER)) {
					return MokaValue.FALSE;
				} else {
					if (index.intValue >= 0 && index.intValue < array.array.size()) {
						// The (int) cast selects ArrayList.remove(int index); passing the wider
						// value would box it and call remove(Object), which searches for an equal
						// element instead.
						array.array.remove((int) index.intValue);
						return MokaValue.TRUE;
					} else {
						return MokaValue.FALSE;
					}
				}
			}
		}
	}

	/**
	 * ArrayReverse<br>
	 *
	 *	新しい配列に逆順で配列の内容をコピーします<br>
	 *
	 */
	static class ArrayReverse implements BuiltInFunction {
		/**
		 * Builds a new list holding the source's elements in reverse order, each passed through
		 * the MokaValue constructor, and leaves the source unchanged. For example, [1, 2, 3] gives
		 * [3, 2, 1], and an empty array gives an empty array.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue source = args.get(0);
				if (source.type != MokaValue.ARRAY) {
					return MokaValue.NULL;
				}
				int len = source.array.size();
				ArrayList<MokaValue> array = new ArrayList<MokaValue>();
				for (int i=len-1; i>=0; i--) {
					array.add(new MokaValue(source.array.get(i)));
				}
				MokaFunction.reValue.assign(array);
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * ArrayCopy<br>
	 *
	 *	新しい配列に配列の内容をコピーします<br>
	 *
	 */
	static class ArrayCopy implements BuiltInFunction {
		/**
		 * Same as arrayreverse but keeps the original order; the loop matches the ARRAY branch of
		 * Copy.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue source = args.get(0);
				if (source.type != MokaValue.ARRAY) {
					return MokaValue.NULL;
				} else {
					int len = source.array.size();
					ArrayList<MokaValue> array = new ArrayList<MokaValue>();
					for (int i=0; i<len; i++) {
						array.add(new MokaValue(source.array.get(i)));
					}
					MokaFunction.reValue.assign(array);
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * DicSave<br>
	 *
	 *	連想配列を保存します<br>
	 *
	 */
	static class DicSave implements BuiltInFunction {
		/**
		 * Serialises a DIC value through SaveArrays.saveDic into reValue; returns NULL for no
		 * argument or a non-DIC value. dicload reads that form back.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue dic = args.get(0);
				if (dic.type!=MokaValue.DIC) {
					return MokaValue.NULL;
				}
				MokaFunction.reValue.assign(SaveArrays.saveDic(dic, 0));
				return MokaFunction.reValue;
			}
		}
	}
	/**
	 * DicLoad<br>
	 *
	 *	DicSaveで保存した連想配列を復元します<br>
	 *
	 */
	static class DicLoad implements BuiltInFunction {
		/**
		 * Returns SaveArrays.loadDic's result directly, like arrayload; the argument must already
		 * be of STRING type.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue str = args.get(0);
				if (str.type!=MokaValue.STRING) {
					return MokaValue.NULL;
				} else {
					return SaveArrays.loadDic(str);
				}
			}
		}
	}

	/**
	 * DicCount<br>
	 *
	 *	連想配列の登録数を取得します<br>
	 *
	 */
	static class DicCount implements BuiltInFunction {
		/**
		 * Returns the entry count of a DIC value, or MINUSONE otherwise; also registered as
		 * diclen.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.MINUSONE;
			} else {
				MokaValue v = args.get(0);
				if (v.type != MokaValue.DIC) {
					return MokaValue.MINUSONE;
				}
				MokaFunction.reValue.assign(v.dic.size());
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * DicDelete<br>
	 *
	 *	連想配列の要素を削除します<br>
	 *
	 */
	static class DicDelete implements BuiltInFunction {
		/**
		 * Removes one key from the caller's dictionary in place, looking the key up after its cast
		 * to STRING. Returns FALSE for fewer than two arguments, a non-DIC value, a failed cast or
		 * an absent key.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()<2) {
				return MokaValue.FALSE;
			} else {
				MokaValue array = args.get(0);
				MokaValue v2 = args.get(1);
				if (array.type != MokaValue.DIC || !v2.cast(MokaValue.STRING)) {
					return MokaValue.FALSE;
				} else {
					// containsKey is checked first so that a missing key reports FALSE instead of
					// passing silently.
					if (array.dic.containsKey(v2.stringValue)) {
						array.dic.remove(v2.stringValue);
						return MokaValue.TRUE;
					} else {
						return MokaValue.FALSE;
					}
				}
			}
		}
	}

	/**
	 * DicCopy<br>
	 *
	 *	連想配列をコピーします<br>
	 *
	 */
	static class DicCopy implements BuiltInFunction {
		/**
		 * Builds a new HashMap with the same keys, each value passed through the MokaValue
		 * constructor, and returns it in reValue; returns NULL for no argument or a non-DIC value.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue source = args.get(0);
				if (source.type != MokaValue.DIC) {
					return MokaValue.NULL;
				} else {
					HashMap<String, MokaValue> dic = new HashMap<String, MokaValue>();
					Iterator<String> it = source.dic.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						dic.put(key, new MokaValue(source.dic.get(key)));
					}
					MokaFunction.reValue.assign(dic);
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * DicKeys<br>
	 *
	 *	連想配列のキーを返します<br>
	 *
	 */
	static class DicKeys implements BuiltInFunction {
		/**
		 * Returns the keys as a new array of strings in HashMap iteration order, which is neither
		 * insertion order nor sorted order.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue dic = args.get(0);
				if (dic.type != MokaValue.DIC) {
					return MokaValue.NULL;
				} else {
					ArrayList<MokaValue> array = new ArrayList<MokaValue>();
					Iterator<String> it = dic.dic.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						array.add(new MokaValue(key));
					}
					MokaFunction.reValue.assign(array);
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * DicValues<br>
	 *
	 *	連想配列の値を返します<br>
	 *
	 */
	static class DicValues implements BuiltInFunction {
		/**
		 * Returns the values as a new array, each passed through the MokaValue constructor, in
		 * HashMap iteration order, which matches dickeys for an unchanged map.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue dic = args.get(0);
				if (dic.type != MokaValue.DIC) {
					return MokaValue.NULL;
				} else {
					ArrayList<MokaValue> array = new ArrayList<MokaValue>();
					Iterator<String> it = dic.dic.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						array.add(new MokaValue(dic.dic.get(key)));
					}
					MokaFunction.reValue.assign(array);
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * DicSplit<br>
	 *
	 *	実引数が連想配列ならキーの配列と値の配列に分割して変換します<br>
	 *
	 */
	static class DicSplit implements BuiltInFunction {
		/**
		 * Returns a dictionary holding a "keys" array and a "values" array. Both are filled in one
		 * loop, so keys[i] is the key of values[i]; a map with a=1 gives keys ["a"] and values
		 * [1].
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.NULL;
			} else {
				MokaValue dic = args.get(0);
				if (dic.type != MokaValue.DIC) {
					return MokaValue.NULL;
				} else {
					ArrayList<MokaValue> keys = new ArrayList<MokaValue>();
					ArrayList<MokaValue> values = new ArrayList<MokaValue>();
					Iterator<String> it = dic.dic.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						keys.add(new MokaValue(key));
						values.add(new MokaValue(dic.dic.get(key)));
					}
					// reValue is reset to a new map before the two entries are added, because it
					// still holds the previous built-in's result.
					MokaFunction.reValue.assign(new HashMap<String, MokaValue>());
					MokaFunction.reValue.addDicValue("keys", new MokaValue(keys));
					MokaFunction.reValue.addDicValue("values", new MokaValue(values));
					return MokaFunction.reValue;
				}
			}
		}
	}

	/**
	 * Length<br>
	 *
	 *	文字列、配列、連想配列の長さ／要素数を取得します<br>
	 *
	 */
	static class Length implements BuiltInFunction {
		/**
		 * Dispatches on type: character count for STRING, element count for ARRAY, entry count for
		 * DIC, and MINUSONE for no argument or any other type. No cast is tried, so a number gives
		 * MINUSONE.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.MINUSONE;
			} else {
				MokaValue v1 = args.get(0);
				switch (v1.type) {
				case MokaValue.STRING: MokaFunction.reValue.assign(v1.stringValue.length()); break;
				case MokaValue.ARRAY: MokaFunction.reValue.assign(v1.array.size()); break;
				case MokaValue.DIC: MokaFunction.reValue.assign(v1.dic.size()); break;
				default: return MokaValue.MINUSONE;
				}
				return MokaFunction.reValue;
			}
		}
	}

	/**
	 * Copy<br>
	 *
	 *	配列、連想配列のコピーを作ります<br>
	 *	それ以外の値はそのまま代入します<br>
	 *
	 */
	static class Copy implements BuiltInFunction {
		/**
		 * Copies one level of an ARRAY or DIC value into a new container, passing each element
		 * through the MokaValue constructor; other values are assigned into reValue directly.
		 * Returns VOID with no argument.
		 */
		@Override
		public MokaValue function(ArrayList<MokaValue> args) {
			if (args.size()==0) {
				return MokaValue.VOID;
			} else {
				MokaValue v1 = args.get(0);
				switch (v1.type) {
				case MokaValue.ARRAY:
					int len = v1.array.size();
					ArrayList<MokaValue> array = new ArrayList<MokaValue>();
					for (int i=0; i<len; i++) {
						array.add(new MokaValue(v1.array.get(i)));
					}
					MokaFunction.reValue.assign(array);
					break;
				case MokaValue.DIC:
					HashMap<String, MokaValue> dic = new HashMap<String, MokaValue>();
					Iterator<String> it = v1.dic.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						dic.put(key, new MokaValue(v1.dic.get(key)));
					}
					MokaFunction.reValue.assign(dic);
					break;
				default:
					// For other values the assign into the shared reValue is the whole copy; the
					// caller gets reValue, not v1 itself.
					MokaFunction.reValue.assign(v1);
				}
				return MokaFunction.reValue;
			}
		}
	}

}
