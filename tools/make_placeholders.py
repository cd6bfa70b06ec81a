#!/usr/bin/python3
# Makes the placeholder art: one plain PNG per drawable name that the code or a layout uses (hdpi sizes), the
# pressed/normal state lists for buttons (and disabled, where the code disables a button by state alone), and the
# assets' twitter01.png. Run from the project root: /usr/bin/python3 tools/make_placeholders.py
# Needs Pillow (Debian python3-pil) and fonts-dejavu. Colours tell kinds apart; buttons carry a word.
import os
import re
import subprocess

from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src/main/res/drawable-hdpi')
SEL = os.path.join(ROOT, 'src/main/res/drawable')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'

# Icons of the present box; public.xml pins their ids to PresentItemResourceConst.RES_ID_ITEM.
PRESENT_ITEMS = ['presentbox_item_coin', 'presentbox_item_goldticket', 'presentbox_item_parameter'] + \
	['presentbox_item_premium_%d' % i for i in range(1, 6)] + \
	['presentbox_item_recover', 'presentbox_item_silverticket', 'presentbox_item_social', 'presentbox_item_storyticket']

# One hue per character (1..7).
CHARA = [(230, 120, 150), (90, 150, 230), (120, 190, 100), (240, 170, 60), (160, 110, 210), (70, 190, 190),
	(200, 90, 70)]

# Kind colours.
BACKGROUND = (200, 215, 235)
BUTTON = (190, 80, 20)
BUTTON_PRESSED = (120, 45, 10)
DISABLED = (175, 175, 175)
POPUP = (250, 245, 225)
ITEM = (240, 200, 60)
TITLE = (60, 70, 110)
MARK_NEW = (220, 30, 40)
MARK_OK = (40, 170, 70)
IMAGE = (120, 160, 140)
# Item kinds of the shop and the present box.
ITEM_KIND = {'ticket': ITEM, 'storyticket': ITEM, 'recover': (240, 140, 170), 'social': (110, 190, 240),
	'parameter': (170, 210, 80), 'ending': (180, 130, 220), 'coin': (250, 220, 120), 'silverticket': (200, 200, 210),
	'goldticket': (230, 180, 40)}

WORDS = {'ok': 'OK', 'yes': 'YES', 'no': 'NO', 'next': 'NEXT', 'cancel': 'CANCEL', 'decide': 'DECIDE', 'menu': 'MENU',
	'predownload': 'DOWNLOAD', 'proceed': 'PROCEED', 'return': 'BACK', 'shop': 'SHOP', 'skip': 'SKIP',
	'tomenu': 'TO MENU', 'stroke': 'STROKE', 'stroke_up': 'STROKE', 'stroke_pressed': 'STROKE', 'speak': 'SPEAK',
	'give': 'GIVE', 'reward': 'REWARD', 'ranking': 'RANKING', 'help': 'HELP', 'play': 'PLAY', 'read': 'READ',
	'stop': 'STOP', 'release': 'RELEASE', 'setting': 'SET', 'novel': 'NOVEL', 'work': 'WORK', 'item': 'ITEM',
	'event': 'EVENT', 'gacha': 'GACHA', 'premium': 'PREMIUM', 'present': 'PRESENT', 'sidestory': 'SIDE STORY'}


def names_in_code():
	"""Every R.drawable name the app code uses (android.R.drawable excluded) and every @drawable name of a layout."""
	out = subprocess.run(['grep', '-rhoE', r'(^|[^.])R\.drawable\.[A-Za-z0-9_]+', os.path.join(ROOT, 'src/main/java')],
		capture_output=True, text=True).stdout
	layouts = subprocess.run(['grep', '-rhoE', r'@drawable/[A-Za-z0-9_]+', os.path.join(ROOT, 'src/main/res/layout')],
		capture_output=True, text=True).stdout
	return sorted(({m.split('R.drawable.')[1] for m in out.split()} | {m.split('/')[1] for m in layouts.split()}) - {'icon'})


def chara_of(name):
	"""Character number (1-based) that a per-character name carries, or None."""
	m = re.match(r'(common_chara|top_chara|menu_background|targetchange_chara|menu_text_target|work_text_dest|'
		r'still_header|premiumlist_header|episode_image_title|popup_change_target|story_text_chapter|'
		r'mission_image_desc|dynamic_staging_\w+?|presentbox_item_premium)_(\d+)', name)
	if m:
		return int(m.group(2))
	return None


def button_word(name):
	m = re.match(r'btn_coinlack_coin_?(\d+)_nonactive$', name)
	if m:
		return 'COIN ' + m.group(1)
	m = re.match(r'story_btn_story_(\d+)', name)
	if m:
		return 'STORY ' + m.group(1)
	m = re.match(r'episode_image_chapter_(\d+|mission)', name)
	if m:
		return 'MISSION' if m.group(1) == 'mission' else 'CH ' + m.group(1)
	m = re.match(r'premiumlist_image_chapter_(\w+)', name)
	if m:
		return m.group(1).upper()
	key = re.sub(r'_disabled$', '', re.split(r'_btn_|^btn_|^menu_list_', name)[-1])
	return WORDS.get(key, key.replace('_', ' ').upper())


def spec(name):
	"""(width, height, shape, colour, word) for a name."""
	c = chara_of(name)
	hue = CHARA[(c - 1) % 7] if c else None
	disabled = name.endswith('_disabled')
	if re.match(r'(.*_btn_|btn_|menu_list_|episode_image_chapter_|premiumlist_image_chapter_)', name):
		col = DISABLED if disabled else (BUTTON_PRESSED if name.endswith('_pressed') else BUTTON)
		if name.startswith('minigame_btn_'):
			return 120, 120, 'ellipse', col, button_word(name)
		if name.startswith('menu_list_'):
			return 400, 90, 'round', col, button_word(name)
		if name.startswith(('story_btn_story_', 'episode_image_chapter_')):
			return 180, 120, 'round', col, button_word(name)
		if name.startswith('premiumlist_image_chapter_'):
			return 150, 100, 'round', col, button_word(name)
		if name.startswith('btn_coinlack_'):
			return 160, 160, 'round', col, button_word(name)
		return 200, 70, 'round', col, button_word(name)
	if name == 'premiumlist_collection_disabled':
		return 150, 100, 'round', DISABLED, None
	if name == 'common_translucent_black':
		return 16, 16, 'translucent', (0, 0, 0), None
	if name == 'common_background_base':
		return 1200, 1100, 'diamonds', BACKGROUND, None
	if name in ('top_background', 'menu_background_base'):
		return 800, 480, 'rect', BACKGROUND, None
	if name == 'top_background_letter':
		return 320, 60, 'round', TITLE, 'TOUCH'
	if name == 'logo':
		return 400, 160, 'round', TITLE, None
	if name.startswith('top_letter_'):
		return 100, 120, 'round', TITLE, None
	if name == 'common_new':
		return 64, 32, 'round', MARK_NEW, 'NEW'
	if name in ('story_check', 'status_image_have'):
		return 40, 40, 'ellipse', MARK_OK, None
	if name == 'status_image_nothave':
		return 40, 40, 'ellipse', DISABLED, None
	if name == 'minigame_image_star':
		return 40, 40, 'star', ITEM, None
	if name.startswith('minigame_ranking_image_rank_'):
		return 60, 60, 'ellipse', ITEM, None
	if name in ('minigame_image_balloon', 'minigame_image_message'):
		return 400 if name.endswith('message') else 200, 100, 'round', POPUP, None
	if name.startswith(('top_chara_', 'common_chara_', 'menu_background_', 'targetchange_chara_')):
		w = 624 if name.startswith('top_chara_') else (300 if name.startswith('targetchange_') else 400)
		h = 400 if name.startswith('targetchange_') else 480
		return w, h, 'figure', hue, None
	if name.startswith('dynamic_staging_'):
		return 480, 480, 'ellipse', hue, None
	if name.startswith(('shop_item_', 'shopdetail_image_item_', 'gacharesult_image_item_', 'presentbox_item_')):
		s = 96 if name.startswith('presentbox_item_') else 300
		kind = re.match(r'.*_item_([a-z]+)', name)
		return s, s, 'ellipse', hue or ITEM_KIND.get(kind.group(1) if kind else '', ITEM), None
	if name in ('popup_coinlack_notice', 'popup_continuecode', 'popup_got_present'):
		return 480, 300, 'round', TITLE, None  # the code writes light text over these
	if name.startswith('popup_'):
		return 480, 300, 'round', hue or POPUP, None
	if name.startswith(('faq', 'mission_image_desc_', 'workresult_image_content_', 'work_image_desc')):
		w, h = (600, 400) if name.startswith('faq') else (400, 200)
		return w, h, 'rect', hue or IMAGE, None
	if re.search(r'header', name) or name.startswith('event_premiumlist_image_'):
		return 800, 60, 'rect', hue or TITLE, None
	# titles and text banners
	return 400, 60, 'round', hue or TITLE, None


def has_states(name):
	"""A button that the code shows by resource (never decodes) and gives no state images of its own."""
	return bool(re.match(r'(.*_btn_|btn_|menu_list_|episode_image_chapter_)', name)) \
		and not name.endswith('_disabled') and not name.startswith('minigame_btn_stroke')


SELECTOR = '''<?xml version="1.0" encoding="utf-8"?>
<selector xmlns:android="http://schemas.android.com/apk/res/android">
%s	<item android:state_pressed="true" android:drawable="@drawable/%s_pressed"/>
	<item android:drawable="@drawable/%s_normal"/>
</selector>
'''


# Buttons that the code disables with setEnabled alone, giving them no disabled image of their own.
DISABLED_BY_STATE = r'(episode_image_chapter_\d+|ticket_btn_charge|recover_btn_consume)$'
DISABLED_ITEM = '\t<item android:state_enabled="false" android:drawable="@drawable/%s_disabled"/>\n'


def text_colour(col):
	r, g, b = col[:3]
	return (0, 0, 0) if r * 299 + g * 587 + b * 114 > 150000 else (255, 255, 255)


def draw(path, w, h, shape, col, word):
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	if shape == 'rect':
		d.rectangle([0, 0, w - 1, h - 1], fill=col)
	elif shape == 'translucent':
		d.rectangle([0, 0, w - 1, h - 1], fill=col + (160,))
	elif shape == 'round':
		d.rounded_rectangle([0, 0, w - 1, h - 1], radius=min(w, h) // 5, fill=col)
	elif shape == 'ellipse':
		d.ellipse([0, 0, w - 1, h - 1], fill=col)
	elif shape == 'figure':
		d.ellipse([w // 6, h // 8, w * 5 // 6, h + h // 3], fill=col)
	elif shape == 'star':
		d.polygon([(w / 2, 0), (w * .62, h * .38), (w, h * .38), (w * .69, h * .6), (w * .8, h), (w / 2, h * .76),
			(w * .2, h), (w * .31, h * .6), (0, h * .38), (w * .38, h * .38)], fill=col)
	elif shape == 'diamonds':
		d.rectangle([0, 0, w - 1, h - 1], fill=col)
		dark = tuple(max(0, v - 25) for v in col)
		for y in range(0, h + 112, 112):
			for x in range(0, w + 72, 72):
				d.polygon([(x, y - 56), (x + 36, y), (x, y + 56), (x - 36, y)], fill=dark)
	if word:
		size = h * 2 // 5
		font = ImageFont.truetype(FONT, size)
		while size > 8 and d.textlength(word, font=font) > w * 0.85:
			size -= 1
			font = ImageFont.truetype(FONT, size)
		d.text((w / 2, h / 2), word, font=font, fill=text_colour(col), anchor='mm')
	img.save(path, optimize=True)


def main():
	os.makedirs(OUT, exist_ok=True)
	for f in os.listdir(OUT):
		os.remove(os.path.join(OUT, f))
	for name in names_in_code() + PRESENT_ITEMS:
		w, h, shape, col, word = spec(name)
		if has_states(name):
			draw(os.path.join(OUT, name + '_normal.png'), w, h, shape, col, word)
			draw(os.path.join(OUT, name + '_pressed.png'), w, h, shape, BUTTON_PRESSED, word)
			disabled = ''
			if re.match(DISABLED_BY_STATE, name):
				draw(os.path.join(OUT, name + '_disabled.png'), w, h, shape, DISABLED, word)
				disabled = DISABLED_ITEM % name
			with open(os.path.join(SEL, name + '.xml'), 'w') as f:
				f.write(SELECTOR % (disabled, name, name))
		else:
			draw(os.path.join(OUT, name + '.png'), w, h, shape, col, word)
	assets = os.path.join(ROOT, 'src/main/assets')
	os.makedirs(assets, exist_ok=True)
	draw(os.path.join(assets, 'twitter01.png'), 400, 300, 'round', CHARA[0], None)


if __name__ == '__main__':
	main()
