// Stand-in for the game server: the item catalogue, taken from the game's own ItemManageConst.
package stubs.gameserver;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Item codes are the game's manage numbers: {@code ItemManageConst.getManageNo(kind, num)} for the
 * kinds 0 coin pack, 1 story-ticket item, 2 social item, 3 recovery item, 4 parameter item, 5
 * ending item, looked up by reflection (the class may still be missing); ps/pg codes are premium
 * items. {@link #give} applies an item to a player.
 */
class Items {

	private static Map<String, int[]> sCatalogue;

	private static Method method(String name, Class<?>... types) {
		try {
			return Class.forName("jp.galbera.s_ojisama1.constant.ItemManageConst").getMethod(name, types);
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	private static synchronized Map<String, int[]> catalogue() {
		if (sCatalogue == null) {
			sCatalogue = new LinkedHashMap<String, int[]>();
			Method m = method("getManageNo", int.class, int.class);
			for (int kind = 0; kind <= 5 && m != null; kind++) {
				for (int num = 0; num < 8; num++) {
					try {
						String code = (String) m.invoke(null, kind, num);
						if (code != null && !code.isEmpty() && !sCatalogue.containsKey(code)) {
							sCatalogue.put(code, new int[] {kind, num});
						}
					} catch (ReflectiveOperationException | RuntimeException e) {
					}
				}
			}
		}
		return sCatalogue;
	}

	/** {kind, num} of a catalogue code, or null. */
	static int[] kindNum(String code) {
		return code == null ? null : catalogue().get(code);
	}

	/** The code of kind and num, or null. */
	static String code(int kind, int num) {
		for (Map.Entry<String, int[]> e : catalogue().entrySet()) {
			if (e.getValue()[0] == kind && e.getValue()[1] == num) return e.getKey();
		}
		return null;
	}

	static String name(String code) {
		Method m = method("getName", String.class);
		try {
			Object name = m == null ? null : m.invoke(null, code);
			if (name != null && !name.toString().isEmpty()) return name.toString();
		} catch (ReflectiveOperationException | RuntimeException e) {
		}
		return code;
	}

	static void give(Player u, String code) {
		int[] kn = kindNum(code);
		if (kn == null) {
			u.items.add(code);
			return;
		}
		switch (kn[0]) {
		case 0:
			u.coin += Api.COIN_PACK[Math.min(kn[1], Api.COIN_PACK.length - 1)];
			break;
		case 1:
			u.ticketStock++;
			break;
		case 2:
			u.socialPoint += 10 * (kn[1] + 1);
			break;
		case 3:
			u.lifeStock++;
			break;
		case 4:
			// nums 0-2 raise the parameter by 10, 20, 30; 3-5 lower it by as much
			int step = 10 * (kn[1] % 3 + 1);
			u.paParameter = Math.max(-100, Math.min(100, u.paParameter + (kn[1] < 3 ? step : -step)));
			break;
		default:
			u.items.add(code);
		}
	}
}
