/*
 * Defines the dynamically typed value cell of the moka interpreter: one mutable object whose int
 * `type` field (1 to 10) picks which payload field is meaningful. Constructors, static factories
 * and the assign family set a type with its payload; the assign family also drops string, array
 * and dictionary references the new type does not use. Arithmetic, bitwise, logical and comparison
 * methods work in place on the left operand. They return false when they do not support the pair
 * of types, and otherwise store their result in the left operand. Many of them convert operands
 * through cast(), which also rewrites its receiver in place, so the right operand of an operation
 * can change as well. Arrays and dictionaries are held by reference, so copies and assignments
 * share the underlying collection.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MokaValue {

	// 定数 ***************************************************************************************
	
	public static final MokaValue VOID = newMokaValueWithType(1);
	public static final MokaValue NULL = newMokaValueWithType(2);
	/**
	 * These constants are ordinary mutable MokaValue objects. TRUE and FALSE hold type 6 with 1 or
	 * 0 in intValue.
	 */
	public static final MokaValue TRUE = new MokaValue(true);
	public static final MokaValue FALSE = new MokaValue(false);
	public static final MokaValue ZERO = new MokaValue(0L);
	public static final MokaValue ONE = new MokaValue(1L);
	public static final MokaValue MINUSONE = new MokaValue(-1L);
	
	// 型番号(cast()の引数、switchのcaseに使う)
	public static final int INTEGER = 3;
	public static final int REAL = 4;
	public static final int STRING = 5;
	public static final int ARRAY = 9;
	public static final int DIC = 10;
	
	// 変数 ***************************************************************************************
	
	// 型番号 1:void 2:null 3:int 4:real 5:string 6:bool 7:関数参照 8:組み込み関数参照 9:配列 10:辞書
	public int type;
	public long intValue = 0L;
	public double realValue = 0.0;
	public String stringValue = null;
	public HashMap<String, MokaValue> dic = null;
	public ArrayList<MokaValue> array = null;
	
	// コンストラクタ *****************************************************************************
	
	public MokaValue() { type = 2; }
	/**
	 * A boolean is stored as 1 or 0 in intValue, which keeps l_or, l_and and u_not working on
	 * exact 0/1 values.
	 */
	public MokaValue(boolean b) { type = 6; intValue = ((b) ? 1L : 0L); }
	public MokaValue(long i) { type = MokaValue.INTEGER; intValue = i; }
	public MokaValue(double r) { type = MokaValue.REAL; realValue = r; }
	public MokaValue(String s) { type = MokaValue.STRING; stringValue = s; }
	public MokaValue(ArrayList<MokaValue> array) { type = MokaValue.ARRAY; this.array = array; }
	public MokaValue(HashMap<String, MokaValue> dic) { type = MokaValue.DIC; this.dic= dic; }
	/**
	 * 全く同じ値を生成する（配列や辞書の場合、参照）
	 * @param mokavalue
	 */
	public MokaValue(MokaValue mokavalue) {
		// A null source produces a type 2 value instead of throwing.
		if (mokavalue == null) {
			this.type = 2;
		} else {
			this.type = mokavalue.type;
			switch (this.type) {
				case 6:
					this.intValue = mokavalue.intValue;
					break;
				case 3:
					this.intValue = mokavalue.intValue;
					break;
				case 4:
					this.realValue = mokavalue.realValue;
					break;
				case 5:
					this.stringValue = mokavalue.stringValue;
					break;
				// Only the list reference is copied, so appending through either value is visible
				// through both.
				case 9:
					this.array = mokavalue.array;
					break;
				case 10:
					this.dic = mokavalue.dic;
					break;
				// Types 7 and 8 keep their function index in intValue, the same as newMokaFunc and
				// newBuiltInFunc. Types 1 and 2 copy only the type.
				case 7:
					this.intValue = mokavalue.intValue;
					break;
				case 8:
					this.intValue = mokavalue.intValue;
					break;
			}
		}
	}
	
	// スタティックメソッド ***********************************************************************
	
	public static MokaValue newMokaValueWithType(int t) {
		// Only the type is set. The payload fields keep their defaults (0, 0.0, null), so this is
		// meant for payload-free types such as 1 and 2.
		MokaValue v = new MokaValue();
		v.type = t;
		return v;
	}
	
	/**
	 * The int index is widened to long and kept in intValue under type 7. equalValue and tEqual
	 * compare these indices.
	 */
	public static MokaValue newMokaFunc(int i) {
		MokaValue v = new MokaValue();
		v.type = 7;
		v.intValue = i;
		return v;
	}
	
	/**
	 * Same layout as newMokaFunc but under type 8, so a built-in and a moka function with equal
	 * indices still compare unequal.
	 */
	public static MokaValue newBuiltInFunc(int i) {
		MokaValue v = new MokaValue();
		v.type = 8;
		v.intValue = i;
		return v;
	}
	
	// 値のアサイン *******************************************************************************
	
	public final void assign(long i) {
		// The string, dictionary and array references are cleared so a reused cell does not keep
		// its old collection alive or reachable. realValue is left as it was.
		type = MokaValue.INTEGER;
		intValue = i;
		stringValue = null;
		dic = null;
		array = null;
	}
	
	public final void assign(double r) {
		type = MokaValue.REAL;
		realValue = r;
		stringValue = null;
		dic = null;
		array = null;
	}
	
	/**
	 * intValue and realValue are not reset. Only the type field decides that they are no longer
	 * meaningful.
	 */
	public final void assign(String s) {
		type = MokaValue.STRING;
		stringValue = s;
		dic = null;
		array = null;
	}
	
	/**
	 * 配列にする(参照を共有する)
	 */
	public final void assign(ArrayList<MokaValue> a) {
		// The caller's list becomes this value's storage, so later changes through either one are
		// shared.
		type = MokaValue.ARRAY;
		array = a;
		stringValue = null;
		dic = null;
	}
	
	/**
	 * 辞書にする(参照を共有する)
	 */
	public final void assign(HashMap<String, MokaValue> d) {
		type = MokaValue.DIC;
		dic = d;
		stringValue = null;
		array = null;
	}
	
	/**
	 * boolはassign(boolean)が使えないので、このメソッドを呼ぶ。値はintValueに格納されるが、0と0以外だとどちらになるかわからない。
	 * 必ずmokaのtrue(1)かfalse(0)にしてから入れるようにする
	 * @param i
	 */
	public final void assignBoolean(long i) {
		// Unlike the boolean constructor, no normalisation to 0/1 happens here. A caller passing 5
		// would leave intValue at 5, although getBoolValue and u_not still treat it as true.
		type = 6;
		intValue = i;
		stringValue = null;
		dic = null;
		array = null;
	}
	
	public void assign(MokaValue mv) {
		// With a null source, only the type becomes 2 and the method returns before the reference
		// fields below are reset.
		if (mv == null) {
			this.type = 2; return;
		}
		// The references are cleared before the switch so that copying, say, an int over an array
		// does not leave the old list attached.
		array = null;
		dic = null;
		stringValue = null;
		type = mv.type;
		switch (type) {
			case 6:
				intValue = mv.intValue;
				break;
			case 3:
				intValue = mv.intValue;
				break;
			case 4:
				realValue = mv.realValue;
				break;
			case 5:
				stringValue = mv.stringValue;
				break;
			case 9:
				array = mv.array;
				break;
			case 10:
				dic = mv.dic;
				break;
			case 7:
				intValue = mv.intValue;
				break;
			case 8:
				intValue = mv.intValue;
				break;
		}
	}
	

	/**
	 * mokaの関数参照にする
	 */
	public final void assignMFunc(int i) {
		// Takes the same form as newMokaFunc but reuses this cell in place of allocating a new
		// one.
		type = 7;
		intValue = i;
		stringValue = null;
		dic = null;
		array = null;
	}
	
	public final void assignBFunc(int i) {
		type = 8;
		intValue = i;
		stringValue = null;
		dic = null;
		array = null;
	}
	
	
	/**
	 * Each call allocates a fresh empty list, so two values from separate calls never share
	 * storage.
	 */
	public static MokaValue getNewArray() {
		return new MokaValue(new ArrayList<MokaValue>());
	}
	
	public static MokaValue getNewDic() {
		return new MokaValue(new HashMap<String, MokaValue>());
	}

	/**
	 * 参照渡しの追加
	 * @param val
	 * @return 成功/失敗
	 */
	public boolean addArrayValue(MokaValue val) {
		// The element itself is stored, not a copy, so later in-place operations on val also
		// change the array entry. A non-array receiver returns false and is left unchanged.
		if (this.type == MokaValue.ARRAY && array != null) {
			array.add(val);
			return true;
		}
		return false;
	}
	
	/**
	 * 値渡しの追加
	 * @param val
	 * @return 成功/失敗
	 */
	public boolean addArrayValue2(MokaValue val) {
		if (this.type == MokaValue.ARRAY && array != null) {
			// The element is copied first, so later assignments to val do not reach the array. A
			// copied array or dictionary element still shares its collection.
			array.add(new MokaValue(val));
			return true;
		}
		return false;
	}
	
	/**
	 * 参照渡しの追加
	 * @param key
	 * @param val
	 * @return 成功/失敗
	 */
	public boolean addDicValue(String key, MokaValue val) {
		// A non-dictionary receiver, or one whose dic is null, returns false and nothing is
		// stored.
		if (this.type == MokaValue.DIC && dic != null) {
			if (dic.containsKey(key)) {
				// For an existing key the stored object is overwritten in place rather than
				// replaced. Anyone holding that entry sees the new value, and val itself is not
				// stored.
				dic.get(key).assign(val);
			}
			else {
				// A new key stores val itself, so the dictionary and the caller share one object.
				dic.put(key, val);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 値渡しの追加
	 * @param key
	 * @param val
	 * @return 成功/失敗
	 */
	public boolean addDicValue2(String key, MokaValue val) {
		if (this.type == MokaValue.DIC && dic != null) {
			if (dic.containsKey(key)) {
				dic.get(key).assign(val);
			}
			else {
				// A new key gets a copy, so this differs from addDicValue only when the key is
				// absent.
				dic.put(key, new MokaValue(val));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 配列内の値を取り出す
	 * @param index
	 * @return
	 */
	public MokaValue getArrayValue(int index) {
		// An index outside 0..size-1, or a non-array receiver, yields the shared VOID instead of
		// throwing. A valid index returns the live element, not a copy.
		if (this.type == MokaValue.ARRAY && index >= 0 && index < array.size()) {
			return array.get(index);
		}
		return MokaValue.VOID;
	}
	
	public MokaValue getDicValue(String key) {
		// A missing key gives VOID. A key present but mapped to null returns null, because
		// containsKey is true for it.
		if (this.type == MokaValue.DIC && dic.containsKey(key)) {
			return dic.get(key);
		}
		return MokaValue.VOID;
	}
	
	/**
	 * 自身に右の値を加算する。
	 * @param right
	 */
	public boolean add(MokaValue right) {
		// Each supported type pair rewrites this in place and returns true. Any other pair, for
		// example string plus array, returns false with both operands unchanged.
		switch(this.type) {
			case 3:
				switch(right.type) {
					case MokaValue.INTEGER:
						// Long addition wraps on overflow, following Java's rules.
						this.intValue += right.intValue;
						return true;
					case MokaValue.REAL:
						// The left integer is promoted first, so 3 + 1.5 gives the REAL 4.5 rather
						// than an integer.
						this.cast(MokaValue.REAL);
						this.realValue += right.realValue;
						return true;
					case MokaValue.STRING:
						// The number is turned into its decimal text first, so 3 + "a" yields the
						// string "3a".
						this.cast(MokaValue.STRING);
						this.stringValue = this.stringValue.concat(right.stringValue);
						return true;
					default:break;
				}
				break;
			case 4:
				switch(right.type) {
					case MokaValue.INTEGER:
						this.realValue += (double)right.intValue;
						return true;
					case MokaValue.REAL:
						this.realValue += right.realValue;
						return true;
					case MokaValue.STRING:
						this.cast(MokaValue.STRING);
						this.stringValue = this.stringValue.concat(right.stringValue);
						return true;
					default:break;
				}
				break;
			case 6:
				// A bool plus a string uses "true" or "false" as text, so true + "x" gives
				// "truex". Bool plus a number is rejected.
				if (right.type == MokaValue.STRING) {
					this.cast(MokaValue.STRING);
					this.stringValue = this.stringValue.concat(right.stringValue);
					return true;
				}
				break;
			case 5:
				switch(right.type) {
					// void and null are appended as the words "void" and "null".
					case 1:
						this.stringValue = this.stringValue.concat("void");
						return true;
					case 2:
						this.stringValue = this.stringValue.concat("null");
						return true;
					case 5:
						this.stringValue = this.stringValue.concat(String.valueOf(right.stringValue));
						return true;
					case 3:
						this.stringValue = this.stringValue.concat(String.valueOf(right.intValue));
						return true;
					case 4:
						this.stringValue = this.stringValue.concat(String.valueOf(right.realValue));
						return true;
					case 6:
						// The right bool is converted in place, so after "x" + true the right
						// operand holds the string "true".
						right.cast(MokaValue.STRING);
						this.stringValue = this.stringValue.concat(String.valueOf(right.stringValue));
						return true;
					default:break;
				}
				break;
			// A left void or null becomes a string only when the right side is a string, so void +
			// "a" gives "voida".
			case 1:
				if (right.type == MokaValue.STRING) {
					this.type = MokaValue.STRING;
					this.stringValue = "void".concat(right.stringValue);
					return true;
				}
				break;
			case 2:
				if (right.type == MokaValue.STRING) {
					this.type = MokaValue.STRING;
					this.stringValue = "null".concat(right.stringValue);
					return true;
				}
				break;
			case 9:
				if (right.type == MokaValue.ARRAY) {
					// Right's elements are appended into this list, which may be shared with other
					// values. The elements themselves are not copied.
					this.array.addAll(right.array);
					return true;
				}
				break;
		}
		return false;
	}
	
	/**
	 * 自身から右の値を減算する。
	 * @param right
	 */
	public boolean sub(MokaValue right) {
		// Only integer and real operands are accepted, and string operands are not parsed. An
		// integer left operand with a real right operand becomes REAL, as in add.
		switch(this.type) {
			case MokaValue.INTEGER:
				switch(right.type) {
					case MokaValue.INTEGER:
						this.intValue -= right.intValue;
						return true;
					case MokaValue.REAL:
						this.cast(MokaValue.REAL);
						this.realValue -= right.realValue;
						return true;
					default:return false;
				}
			case MokaValue.REAL:
				switch(right.type) {
					case MokaValue.INTEGER:
						this.realValue -= (double)right.intValue;
						return true;
					case MokaValue.REAL:
						this.realValue -= right.realValue;
						return true;
					default:return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 自身から右の値を乗算する。
	 * @param right
	 */
	public boolean mul(MokaValue right) {
		switch(this.type) {
			case MokaValue.INTEGER:
				switch(right.type) {
					case MokaValue.INTEGER:
						// Long multiplication wraps on overflow without any error.
						this.intValue *= right.intValue;
						return true;
					case MokaValue.REAL:
						this.cast(MokaValue.REAL);
						this.realValue *= right.realValue;
						return true;
					default:return false;
				}
			case MokaValue.REAL:
				switch(right.type) {
					case MokaValue.INTEGER:
						this.realValue *= (double)right.intValue;
						return true;
					case MokaValue.REAL:
						this.realValue *= right.realValue;
						return true;
					default:return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 自身から右の値を除算する。
	 * @param right
	 */
	public boolean div(MokaValue right) {
		switch(this.type) {
			case MokaValue.INTEGER:
				switch(right.type) {
					case MokaValue.INTEGER:
						// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2
						// gives -3. Java throws ArithmeticException when right is integer 0.
						this.intValue /= right.intValue;
						return true;
					case MokaValue.REAL:
						this.cast(MokaValue.REAL);
						this.realValue /= right.realValue;
						return true;
					default:return false;
				}
			case MokaValue.REAL:
				switch(right.type) {
					case MokaValue.INTEGER:
						// Real division by zero produces Infinity or NaN instead of throwing.
						this.realValue /= (double)right.intValue;
						return true;
					case MokaValue.REAL:
						this.realValue /= right.realValue;
						return true;
					default:return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 自身を右の値で割った余りにする。
	 * @param right
	 */
	public boolean mod(MokaValue right) {
		switch(this.type) {
			case MokaValue.INTEGER:
				switch(right.type) {
					case MokaValue.INTEGER:
						// Java's remainder takes the dividend's sign, so -7 % 3 gives -1. Real
						// operands follow the same rule, so 7.5 % 2 gives 1.5.
						this.intValue %= right.intValue;
						return true;
					case MokaValue.REAL:
						this.cast(MokaValue.REAL);
						this.realValue %= right.realValue;
						return true;
					default:return false;
				}
			case MokaValue.REAL:
				switch(right.type) {
					case MokaValue.INTEGER:
						this.realValue %= (double)right.intValue;
						return true;
					case MokaValue.REAL:
						this.realValue %= right.realValue;
						return true;
					default:return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 自身のOR演算
	 * @param right
	 * @return
	 */
	public boolean or(MokaValue right) {
		// The left side is converted before the right, so if the right cast fails this has already
		// become an integer when false is returned. A bool becomes 0 or 1, and a string is parsed.
		if (this.type != MokaValue.INTEGER) {
			if (this.cast(MokaValue.INTEGER) == false) return false;
		}
		if (right.type != MokaValue.INTEGER) {
			if (right.cast(MokaValue.INTEGER) == false) return false;
		}
		if (this.type == MokaValue.INTEGER && right.type == MokaValue.INTEGER) {
			this.intValue |= right.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 自身のAND演算
	 * @param right
	 * @return
	 */
	public boolean and(MokaValue right) {
		if (this.type != MokaValue.INTEGER) {
			if (this.cast(MokaValue.INTEGER) == false) return false;
		}
		if (right.type != MokaValue.INTEGER) {
			if (right.cast(MokaValue.INTEGER) == false) return false;
		}
		if (this.type == MokaValue.INTEGER && right.type == MokaValue.INTEGER) {
			this.intValue &= right.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 自身のXOR演算
	 * @param right
	 * @return
	 */
	public boolean xor(MokaValue right) {
		if (this.type != MokaValue.INTEGER) {
			if (this.cast(MokaValue.INTEGER) == false) return false;
		}
		if (right.type != MokaValue.INTEGER) {
			if (right.cast(MokaValue.INTEGER) == false) return false;
		}
		if (this.type == MokaValue.INTEGER && right.type == MokaValue.INTEGER) {
			this.intValue ^= right.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 自身の左シフト演算
	 * @param right
	 * @return
	 */
	public boolean lshift(MokaValue right) {
		// Both operands are coerced to integers in place, the same way as in or.
		if (this.type != MokaValue.INTEGER) {
			if (this.cast(MokaValue.INTEGER) == false) return false;
		}
		if (right.type != MokaValue.INTEGER) {
			if (right.cast(MokaValue.INTEGER) == false) return false;
		}
		if (this.type == MokaValue.INTEGER && right.type == MokaValue.INTEGER) {
			// The shift distance is narrowed to int and Java then uses only its low six bits for a
			// long, so shifting by 65 acts like shifting by 1.
			this.intValue <<= (int)right.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 自身の右シフト演算
	 * @param right
	 * @return
	 */
	public boolean rshift(MokaValue right) {
		if (this.type != MokaValue.INTEGER) {
			if (this.cast(MokaValue.INTEGER) == false) return false;
		}
		if (right.type != MokaValue.INTEGER) {
			if (right.cast(MokaValue.INTEGER) == false) return false;
		}
		if (this.type == MokaValue.INTEGER && right.type == MokaValue.INTEGER) {
			// This is an arithmetic shift that keeps the sign, so -8 >> 1 gives -4.
			this.intValue >>= (int)right.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 自身の「||」演算
	 * @param right
	 * @return
	 */
	public boolean l_or(MokaValue right) {
		// Both sides must already be bools, and no short-circuit happens here because right is
		// already evaluated. Any nonzero intValue counts as true, and the result is normalised to
		// 1 or 0.
		if (this.type != 6) return false;
		if (right.type != 6) return false;
		if (this.intValue == 0L && right.intValue == 0L) {
			this.intValue = 0L;
		} else {
			this.intValue = 1L;
		}
		return true;
	}
	
	/**
	 * 自身の「&&」演算
	 * @param right
	 * @return
	 */
	public boolean l_and(MokaValue right) {
		// The same rules as l_or apply: it is bool-only and the result is stored as exactly 1 or
		// 0.
		if (this.type != 6) return false;
		if (right.type != 6) return false;
		if (this.intValue != 0L && right.intValue != 0L) {
			this.intValue = 1L;
		} else {
			this.intValue = 0L;
		}
		return true;
	}
	
	/**
	 * 右の値と大小比較。
	 * @param right
	 */
	public boolean less(MokaValue right) {
		// Only integer and real operands compare. On success this becomes a bool whose 1 or 0 goes
		// into intValue.
		switch(this.type) {
			case MokaValue.INTEGER:
				// The type is switched to bool before the inner switch, so the default branch must
				// restore it to leave this unchanged on failure.
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.intValue < right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						// The long is promoted to double for the comparison, so 2 < 2.5 gives
						// true.
						if (this.intValue < right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					// Restoring the type matters because intValue was not touched on this path, so
					// the original integer survives a failed comparison.
					default:this.type = MokaValue.INTEGER; return false;
				}
			case MokaValue.REAL:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.realValue < right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.realValue < right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.REAL; return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 右の値と大小比較。
	 * @param right
	 */
	public boolean lessEq(MokaValue right) {
		// It has the same structure as less, with <= in place of <.
		switch(this.type) {
			case MokaValue.INTEGER:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.intValue <= right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.intValue <= right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.INTEGER; return false;
				}
			case MokaValue.REAL:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.realValue <= right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.realValue <= right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.REAL; return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 右の値と大小比較。
	 * @param right
	 */
	public boolean great(MokaValue right) {
		// It has the same structure as less, with > in place of <.
		switch(this.type) {
			case MokaValue.INTEGER:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.intValue > right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.intValue > right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.INTEGER; return false;
				}
			case MokaValue.REAL:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.realValue > right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.realValue > right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.REAL; return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 右の値と大小比較。
	 * @param right
	 */
	public boolean greatEq(MokaValue right) {
		// It has the same structure as less, with >= in place of <.
		switch(this.type) {
			case MokaValue.INTEGER:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.intValue >= right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.intValue >= right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.INTEGER; return false;
				}
			case MokaValue.REAL:
				this.type = 6;
				switch(right.type) {
					case MokaValue.INTEGER:
						if (this.realValue >= right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case MokaValue.REAL:
						if (this.realValue >= right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:this.type = MokaValue.REAL; return false;
				}
			default:return false;
		}
	}
	
	/**
	 * 値が同じ場合にtrue
	 * @param right
	 */
	public boolean equalValue(MokaValue right) {
		// It always returns true and turns this into a bool. Mismatched types give false rather
		// than a failure.
		switch(this.type) {
			case 6:
				switch(right.type) {
					// The string is converted in place and matches only if it is exactly "true" or
					// "false". A bool compared with "yes" gives false.
					case 5:
						if (right.cast(6)) {
							if (this.intValue == right.intValue) this.intValue = 1L;
							else this.intValue = 0L;
						}
						else this.intValue = 0L;
						break;
					case 6:
						if (this.intValue == right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:this.intValue = 0L; break;
				}
				break;
			case 7:
				switch(right.type) {
					case 7:
						if (this.intValue == right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:this.intValue = 0L; break;
				}
				break;
			case 8:
				switch(right.type) {
					case 8:
						if (this.intValue == right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:this.intValue = 0L; break;
				}
				break;
			case 3:
				switch(right.type) {
					case MokaValue.STRING:
						// This is compared as text, so 3 equals "3" but not "03". The left integer
						// is left as a string payload until the final type change.
						if (this.cast(MokaValue.STRING)) {
							if (this.stringValue.equals(right.stringValue)) this.intValue = 1L;
							else this.intValue = 0L;
						}
						else this.intValue = 0L;
						break;
					case MokaValue.INTEGER:
						if (this.intValue == right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					case MokaValue.REAL:
						// The long is promoted to double, so the integer 2 equals the real 2.0.
						if (this.intValue == right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:this.intValue = 0L; break;
				}
				break;
			case 4:
				switch(right.type) {
					case MokaValue.STRING:
						if (this.cast(MokaValue.STRING)) {
							if (this.stringValue.equals(right.stringValue)) this.intValue = 1L;
							else this.intValue = 0L;
						}
						else this.intValue = 0L;
						break;
					case MokaValue.INTEGER:
						if (this.realValue == right.intValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					case MokaValue.REAL:
						if (this.realValue == right.realValue) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:this.intValue = 0L; break;
				}
				break;
			case 5:
				switch(right.type) {
					case MokaValue.STRING:
						if (this.stringValue.equals(right.stringValue)) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default:
						// For a right operand of another type, the right value is converted to
						// text in place, so "1.5" equals the real 1.5. Arrays and dictionaries
						// cannot convert, so they give false.
						if (right.cast(MokaValue.STRING)) {
							if (this.stringValue.equals(right.stringValue)) this.intValue = 1L;
							else this.intValue = 0L;
						}
						else this.intValue = 0L;
						break;
				}
				break;
			case 2:
				switch(right.type) {
					case 2:
						this.intValue = 1L;
						break;
					default: this.intValue = 0L; break;
				}
				break;
			case 1:
				switch(right.type) {
					case 1:
						this.intValue = 1L;
						break;
					default: this.intValue = 0L; break;
				}
				break;
			case 9:
				switch(right.type) {
					case MokaValue.ARRAY:
						// Arrays and dictionaries are equal only when both values refer to the
						// same collection object. Equal contents are not enough.
						if (this.array == right.array) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default: this.intValue = 0L; break;
				}
				break;
			case 10:
				switch(right.type) {
					case MokaValue.DIC:
						if (this.dic == right.dic) this.intValue = 1L;
						else this.intValue = 0L;
						break;
					default: this.intValue = 0L; break;
				}
				break;
		}
		// Every branch leaves its answer in intValue, so setting the type once here finishes the
		// conversion to a bool.
		this.type = 6;
		return true;
	}
	
	/**
	 * 右の値と等値の逆であればtrue
	 * @param right
	 */
	public boolean notEqual(MokaValue right) {
		// equalValue always leaves a bool, so u_not always flips it. The returned flag is
		// equalValue's result, not the comparison outcome.
		boolean bl = equalValue(right);
		u_not();
		return bl;
	}
	
	/**
	 * 値もタイプも同じ場合にtrue
	 * @param right
	 */
	public boolean tEqual(MokaValue right) {
		// Different types compare false right away, so 2 and 2.0 are unequal here even though
		// equalValue treats them as equal. Nothing is cast, so neither operand is converted as a
		// side effect.
		if (this.type != right.type) {
			this.intValue = 0L; this.type = 6; return true;
		}
		switch(this.type) {
			case 6:
				if (this.intValue == right.intValue) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 2:
				this.intValue = 1L;
				break;
			case 1:
				this.intValue = 1L;
				break;
			case 3:
				if (this.intValue == right.intValue) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 4:
				if (this.realValue == right.realValue) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 5:
				if (this.stringValue.equals(right.stringValue)) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 9:
				if (this.array == right.array) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 10:
				if (this.dic == right.dic) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 7:
				if (this.intValue == right.intValue) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			case 8:
				if (this.intValue == right.intValue) this.intValue = 1L;
				else this.intValue = 0L;
				break;
			// Only types outside 1 to 10 reach this branch. It prints a message and leaves this
			// unchanged.
			default: System.out.println("到達不能なはずのコード"); return false;
		}
		this.type = 6;
		return true;
	}
	
	/**
	 * 値かタイプが異なる場合にtrue
	 * @param right
	 */
	public boolean notTEqual(MokaValue right) {
		// It inverts tEqual's bool result in the same way notEqual does.
		boolean bl = tEqual(right);
		u_not();
		return bl;
	}
	
	
	/**
	 * 符号を反転
	 * @return true / false(失敗)
	 */
	public boolean u_neg() {
		// Integers and reals are negated directly. Other types must first convert to a number.
		switch(this.type) {
			case MokaValue.INTEGER:
				this.intValue = -this.intValue;
				break;
			case MokaValue.REAL:
				this.realValue = -this.realValue;
				break;
			default:
				// An integer conversion is tried first and a real one after. "1.5" fails the
				// integer parse but succeeds as a real, giving -1.5, and true becomes the integer
				// -1. void and null fail both and return false.
				if (cast(MokaValue.INTEGER)) {
					this.intValue = -this.intValue;
				}
				else if (cast(MokaValue.REAL)) {
					this.realValue = -this.realValue;
				}
				else return false;
				break;
		}
		return true;
	}
	
	/**
	 * 数字文字列の場合に数値に変換
	 * @return true / false(失敗)
	 */
	public boolean u_plus() {
		// Non-string values are left unchanged and still return true. Only a string that parses
		// neither way fails.
		if (this.type == MokaValue.STRING) {
			if (MokaValue.isIntString(stringValue)){
				type = MokaValue.INTEGER;
				// Long.decode accepts hex and octal forms, so "0x1F" becomes 31 and "010" becomes
				// 8.
				intValue = Long.decode(stringValue);
			}
			else if (MokaValue.isRealString(stringValue)){
				type = MokaValue.REAL;
				realValue = Double.valueOf(stringValue);
			}
			else return false;
		}
		return true;
	}
	
	/**
	 * Boolの値を反転
	 * @return true / false(失敗)
	 */
	public boolean u_not() {
		// Only bools are flipped. Any nonzero intValue becomes 0, so the result is always exactly
		// 0 or 1.
		if (this.type != 6) return false;
		if (this.intValue != 0L) this.intValue = 0L;
		else this.intValue = 1L;
		return true;
	}
	
	/**
	 * Intの値をビット反転
	 * @return true / false(失敗)
	 */
	public boolean b_not() {
		// Two's complement gives ~x = -x - 1, so 5 becomes -6.
		if (this.type == MokaValue.INTEGER) {
			this.intValue = ~this.intValue;
			return true;
		}
		// A bool true is first cast to 1 and then inverted to -2. Strings are parsed first.
		if (cast(MokaValue.INTEGER)) {
			this.intValue = ~this.intValue;
			return true;
		}
		return false;
	}
	
	/**
	 * 現在の型から、指定の型にキャストする。
	 * @param next_type
	 * @return true / false(失敗)
	 */
	public boolean cast(int next_type) {
		// The conversion happens in place. It returns false and leaves this unchanged when the
		// pair is unsupported, but a successful cast changes the type for the caller.
		switch(this.type) {
			// void and null can only stay as they are or become false.
			case 1:
				switch(next_type) {
					case 1:
						return true;
					case 6:
						this.type = 6;
						this.intValue = 0L;
						return true;
					default:break;
				}
				break;
			case 2:
				switch(next_type) {
					case 2:
						return true;
					case 6:
						this.type = 6;
						this.intValue = 0L;
						return true;
					default:break;
				}
				break;
			case 3:
				switch(next_type) {
					case 3:
						return true;
					case 4:
						this.type = MokaValue.REAL;
						// Large longs can lose precision when widened to double.
						this.realValue = (double) this.intValue;
						return true;
					case 5:
						this.type = MokaValue.STRING;
						this.stringValue = String.valueOf(this.intValue);
						return true;
					case 6:
						this.type = 6;
						if (this.intValue != 0L) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:break;
				}
				break;
			case 4:
				switch(next_type) {
					case 4:
						return true;
					case 3:
						this.type = MokaValue.INTEGER;
						// The long cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
						// NaN gives 0.
						this.intValue = (long) this.realValue;
						return true;
					case 5:
						this.type = MokaValue.STRING;
						// This uses Java's double text form, so 3.0 becomes "3.0".
						this.stringValue = String.valueOf(this.realValue);
						return true;
					case 6:
						this.type = 6;
						if (this.realValue != 0.0) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					default:break;
				}
				break;
			// true maps to 1, 1.0 or "true", and false maps to 0, 0.0 or "false".
			case 6:
				switch(next_type) {
					case 6:
						return true;
					case 3:
						this.type = MokaValue.INTEGER;
						if (this.intValue != 0L) this.intValue = 1L;
						else this.intValue = 0L;
						return true;
					case 4:
						this.type = MokaValue.REAL;
						if (this.intValue != 0L) this.realValue = 1.0;
						else this.realValue = 0.0;
						return true;
					case 5:
						this.type = MokaValue.STRING;
						if (this.intValue != 0L) this.stringValue = "true";
						else this.stringValue = "false";
						return true;
					default:break;
				}
				break;
			case 5:
				switch(next_type) {
					case 5:
						return true;
					case 3:
						if (MokaValue.isIntString(stringValue)){
							this.type = MokaValue.INTEGER;
							// A string that fails isIntString leaves this untouched and returns
							// false, so no exception escapes.
							this.intValue = Long.decode(stringValue);
							return true;
						}
						else return false;
					case 4:
						if (MokaValue.isRealString(stringValue)){
							this.type = MokaValue.REAL;
							this.realValue = Double.valueOf(stringValue);
							return true;
						}
						else return false;
					case 6:
						// Only the exact lowercase words are accepted, so "True" or "1" fails.
						if (this.stringValue.equals("true")) {
							this.type = 6;
							this.intValue = 1L;
							return true;
						}
						if (this.stringValue.equals("false")) {
							this.type = 6;
							this.intValue = 0L;
							return true;
						}
						break;
					default:break;
				}
				break;
		}
		
		// Types 7, 8, 9 and 10 never convert, not even to their own type, so cast(9) on an array
		// returns false.
		return false;
	}
	
	/**
	 * 対象をBoolにキャストしてその値を取得する。
	 * @return 取得失敗···-1、取得したBoolがfalse···0、取得したBoolがtrue···1
	 */
	public int getBoolValue() {
		// The cast happens in place, so an integer 5 becomes the bool true after this call and 1
		// is returned. A value that cannot become a bool stays unchanged and gives -1.
		if (cast(6) == false) return -1;
		return (intValue == 0L) ? 0 : 1;
	}
	
	/**
	 * インクリメント
	 */
	public boolean increment() {
		// Only numbers change. A real is stepped by 1.0, and any other type returns false
		// untouched.
		switch(type) {
			case MokaValue.INTEGER:
				this.intValue++;
				break;
			case MokaValue.REAL:
				this.realValue++;
				break;
			default:return false;
		}
		return true;
	}
	
	/**
	 * デクリメント
	 */
	public boolean decrement() {
		switch(type) {
			case MokaValue.INTEGER:
				this.intValue--;
				break;
			case MokaValue.REAL:
				this.realValue--;
				break;
			default:return false;
		}
		return true;
	}
	
	/**
	 * 整数として解釈できる文字列かを判定する
	 * @return エラー時...False
	 */
	static public boolean isIntString(String s) {
		// This parses with Long.decode, so it shares the exact rules that cast and u_plus use. A
		// null or unparsable string, or one out of long range, is caught and gives false.
		boolean result = true;
		try {
			Long.decode(s);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 実数として解釈できる文字列かを判定する
	 * @return エラー時...False
	 */
	static public boolean isRealString(String s) {
		// Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", and ignores
		// surrounding whitespace. Any exception, including one for null input, gives false.
		boolean result = true;
		try {
			Double.valueOf(s);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 型名を返す
	 */
	public String typeOf() {
		// The name comes from MOKA_VALUE_TYPE.TYPE_STRING indexed by the type number.
		return MOKA_VALUE_TYPE.TYPE_STRING[this.type];
	}
	
	/**
	 * 保持している文字列・配列・辞書の参照を消去する（型は変えない）
	 */
	public void clear() {
		// This is useful before reusing a cell, but a value of type 5, 9 or 10 is left with a null
		// payload.
		this.stringValue = null;
		this.array = null;
		this.dic = null;
	}
	
	/**
	 * 文字表現に変換する
	 */
	public String toString() {
		// "error" is returned only for a type outside the cases below.
		String tmpString = "error";
		switch(this.type) {
			case 6:
				tmpString = (this.intValue != 0L) ? "true" : "false";
				break;
			case 1:
				tmpString = "void";
				break;
			case 2:
				tmpString = "null";
				break;
			case 3:
				tmpString = String.valueOf(this.intValue);
				break;
			case 4:
				tmpString = String.valueOf(this.realValue);
				break;
			case 5:
				tmpString = this.stringValue;
				break;
			case 9:
				StringBuilder array_sb = new StringBuilder();
				// Elements are rendered recursively, each followed by a comma, so [1,2] prints as
				// "(REF ARRAY) [1,2,]".
				array_sb.append("(REF ARRAY) [");
				for (int i = 0, l = this.array.size(); i < l; i++) {
					array_sb.append(array.get(i).toString());
					array_sb.append(',');
				}
				array_sb.append(']');
				tmpString = array_sb.toString();
				break;
			case 10:
				StringBuilder dic_sb = new StringBuilder();
				dic_sb.append("(REF DIC) %[");
				// Entries follow HashMap iteration order, which is unspecified and can differ from
				// insertion order.
				for (Map.Entry<String, MokaValue> entry: dic.entrySet()) {
					String key = entry.getKey();
					MokaValue val = entry.getValue();
					dic_sb.append('"');
					dic_sb.append(key);
					dic_sb.append("\"=>");
					dic_sb.append(val);
					dic_sb.append(',');
				}
				dic_sb.append(']');
				tmpString = dic_sb.toString();
				break;
			case 7:
				// Function references print their index, not a name, for example "(REF FUNCTION
				// 3)".
				tmpString = "(REF FUNCTION " + String.valueOf(this.intValue) + ")";
				break;
			case 8:
				tmpString = "(REF BUILT_IN FUNCTION " + String.valueOf(this.intValue) + ")";
				break;
		}
		return tmpString;
	}
}
