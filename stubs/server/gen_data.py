#!/usr/bin/env python3
# Builds the sample data: the dictionaries shipped in src/main/assets and the replacement
# server's files in stubs/server/data. Run from anywhere: python3 stubs/server/gen_data.py
# Needs the openssl CLI (TripleDES). Encrypted text uses the key the app derives from the
# signing certificate stubs/signing-cert.der (AppUtils.getSignatureKey + TripleDesCrypto).
import base64, gzip, hashlib, io, json, os, sqlite3, struct, subprocess, unicodedata, urllib.parse, zipfile, zlib

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
DATA = os.path.join(ROOT, 'stubs', 'server', 'data')

# english, kind, phonetic, hindi, vietnamese (meaning), french, vietnamese headword
WORDS = [l.split('|') for l in """\
apple|noun|ˈæpəl|सेब|quả táo|pomme|táo
banana|noun|bəˈnɑːnə|केला|quả chuối|banane|chuối
bread|noun|bred|रोटी|bánh mì|pain|bánh mì
milk|noun|mɪlk|दूध|sữa|lait|sữa
water|noun|ˈwɔːtə|पानी|nước|eau|nước
fish|noun|fɪʃ|मछली|con cá|poisson|cá
eat|verb|iːt|खाना|ăn|manger|ăn
house|noun|haʊs|घर|ngôi nhà|maison|nhà
door|noun|dɔː|दरवाज़ा|cửa ra vào|porte|cửa
window|noun|ˈwɪndəʊ|खिड़की|cửa sổ|fenêtre|cửa sổ
school|noun|skuːl|विद्यालय|trường học|école|trường học
teacher|noun|ˈtiːtʃə|शिक्षक|giáo viên|enseignant|giáo viên
friend|noun|frend|दोस्त|người bạn|ami|bạn
book|noun|bʊk|किताब|quyển sách|livre|sách
cat|noun|kæt|बिल्ली|con mèo|chat|mèo
dog|noun|dɒɡ|कुत्ता|con chó|chien|chó
bird|noun|bɜːd|चिड़िया|con chim|oiseau|chim
horse|noun|hɔːs|घोड़ा|con ngựa|cheval|ngựa
cow|noun|kaʊ|गाय|con bò|vache|bò
duck|noun|dʌk|बत्तख|con vịt|canard|vịt
rabbit|noun|ˈræbɪt|खरगोश|con thỏ|lapin|thỏ
tiger|noun|ˈtaɪɡə|बाघ|con hổ|tigre|hổ
lion|noun|ˈlaɪən|शेर|sư tử|lion|sư tử
elephant|noun|ˈelɪfənt|हाथी|con voi|éléphant|voi
monkey|noun|ˈmʌŋki|बंदर|con khỉ|singe|khỉ
tree|noun|triː|पेड़|cây|arbre|cây
flower|noun|ˈflaʊə|फूल|bông hoa|fleur|hoa
sun|noun|sʌn|सूरज|mặt trời|soleil|mặt trời
moon|noun|muːn|चाँद|mặt trăng|lune|mặt trăng
rain|noun|reɪn|बारिश|mưa|pluie|mưa
river|noun|ˈrɪvə|नदी|dòng sông|rivière|sông
city|noun|ˈsɪti|शहर|thành phố|ville|thành phố
car|noun|kɑː|गाड़ी|xe hơi|voiture|xe hơi
red|adjective|red|लाल|màu đỏ|rouge|đỏ
happy|adjective|ˈhæpi|खुश|vui vẻ|heureux|vui vẻ
run|verb|rʌn|दौड़ना|chạy|courir|chạy
color|noun|ˈkʌlə|रंग|màu sắc|couleur|màu""".split('\n')]
VI_KIND = {'noun': 'danh từ', 'verb': 'động từ', 'adjective': 'tính từ'}
EV_LINKS = {'colour': 'color'}            # English-Vietnamese "@" redirects
VE_LINKS = {'ô tô': 'xe hơi', 'bông hoa': 'hoa'}
HINDI_UPDATE = [['garden', 'noun', 'ˈɡɑːdn', 'बगीचा']]  # added in English-Hindi 1.1
SAMPLES = {'apple': ('I eat an apple every day.', 'Tôi ăn một quả táo mỗi ngày.'),
           'cat': ('The cat is sleeping.', 'Con mèo đang ngủ.')}
PLAIN_SAMPLES = {'banana': 'Monkeys like bananas.', 'dog': 'The dog is barking.',
                 'house': 'Our house has a red door.', 'tiger': 'The tiger runs fast.'}
OXFORD = [['apple', 'banana', 'bread', 'milk', 'water', 'fish', 'eat'],
          ['house', 'door', 'window', 'school', 'teacher', 'friend', 'book']]
ANIMALS = [['cat', 'dog', 'bird', 'horse', 'cow', 'duck', 'rabbit'],
           ['tiger', 'lion', 'elephant', 'monkey', 'fish_2', 'bird']]  # fish_2: its own picture, fish's sound
AUDIO = ['apple', 'book', 'cat', 'dog', 'happy', 'run', 'water', 'river', 'friend', 'flower']
WOTD = ['apple', 'book', 'happy', 'run', 'river', 'friend', 'flower', 'eat', 'water', 'elephant']
BY_EN = {w[0]: w for w in WORDS}


def sig_key():
    full = base64.b64encode(hashlib.sha1(open(os.path.join(ROOT, 'stubs', 'signing-cert.der'), 'rb').read()).digest()).decode()
    passphrase = full[0] + full[2] + full[4] + full[6] + full[8] + 'KEY_SALT_PLACEHOLDER'
    return hashlib.md5(passphrase.encode('latin-1')).hexdigest()[:24].encode('ascii').hex()


KEY = sig_key()


def encrypt(text):  # DESede/ECB/PKCS5, Base64: what TripleDesCrypto.decrypt reads
    return subprocess.run(['openssl', 'enc', '-des-ede3', '-K', KEY, '-nosalt', '-base64', '-A'],
                          input=text.encode('utf-8'), capture_output=True, check=True).stdout.decode()


def gz(text):
    return gzip.compress(text.encode('utf-8'), mtime=0)


def scramble(b, fold=2, idx=7):  # AppUtils.scrambleBytes (its own inverse)
    r, unit = bytearray(b), len(b) // fold
    for i in range(0, unit * 2, 2):
        if not i > idx * 2 + unit:
            r[i], r[i + 1] = b[i + 1], b[i]
    return bytes(r)


def unsign(s):  # AppUtils.removeAccents
    s = ''.join(c for c in unicodedata.normalize('NFD', s) if not 0x300 <= ord(c) <= 0x36f)
    return s.replace('Đ', 'D').replace('đ', 'd')


def link(w):
    return "<a href='%s'>%s</a>" % (urllib.parse.quote(w), w)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


def make_zip(path, name, build):
    db = '/tmp/%s.db' % name
    if os.path.exists(db):
        os.remove(db)
    con = sqlite3.connect(db)
    con.execute('CREATE TABLE RECENT_WORD (ID INTEGER PRIMARY KEY, WORD TEXT, MEAN TEXT)')
    build(con)
    con.commit()
    con.close()
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr(zipfile.ZipInfo(name + '.db', (2017, 10, 24, 11, 16, 0)), open(db, 'rb').read(), zipfile.ZIP_DEFLATED)
    os.remove(db)
    write(path, buf.getvalue())
    return len(buf.getvalue())


def version(con, v):
    con.execute('CREATE TABLE db_version (VERSION_NAME TEXT)')
    con.execute('INSERT INTO db_version VALUES (?)', (v,))


def encrypted_dict(rows, ver):  # rows: (word, phonetic, kind, meaning)
    def build(con):
        con.execute('CREATE TABLE dictionary (word TEXT, MEAN TEXT)')
        con.executemany('INSERT INTO dictionary VALUES (?, ?)',
                        [(w, encrypt('%s\t%s: %s' % (p, k, m))) for w, p, k, m in rows])
        if ver:
            version(con, ver)
    return build


def ev(con):
    con.execute('CREATE TABLE dictionary (word TEXT, MEAN_FULL BLOB, MEAN TEXT, SHORT_MEAN TEXT)')
    for i, (en, kind, ph, _, vi, _, _) in enumerate(WORDS):
        see = WORDS[(i + 1) % len(WORDS)][0]
        html = ("<div class='hw'><b>%s</b> <span class='ph'>/%s/</span></div><div class='kind'>%s</div>"
                "<ul><li>%s</li></ul><div class='see'>Xem thêm: %s</div>") % (en, ph, VI_KIND[kind], vi, link(see))
        con.execute('INSERT INTO dictionary VALUES (?, ?, ?, ?)', (en, gz(html), '%s\t%s: %s' % (ph, VI_KIND[kind], vi), vi))
    for w, target in EV_LINKS.items():
        con.execute('INSERT INTO dictionary VALUES (?, ?, ?, ?)', (w, gz(link(target)), '@' + target, BY_EN[target][4]))
    version(con, '2.0')


def ve(con):
    con.execute('CREATE TABLE dictionary (word TEXT, WORD_UNSIGN TEXT, MEAN_FULL BLOB, MEAN TEXT, SHORT_MEAN TEXT)')
    for i, (en, kind, _, _, _, _, vw) in enumerate(WORDS):
        see = WORDS[(i + 1) % len(WORDS)][6]
        html = ("<div class='hw'><b>%s</b></div><div class='kind'>%s</div><ul><li>%s</li></ul>"
                "<div class='see'>See also: %s</div>") % (vw, kind, en, link(see))
        con.execute('INSERT INTO dictionary VALUES (?, ?, ?, ?, ?)',
                    (vw, unsign(vw.lower()), scramble(gz(html)), '\t%s: %s' % (kind, en), en))
    for w, target in VE_LINKS.items():
        con.execute('INSERT INTO dictionary VALUES (?, ?, ?, ?, ?)',
                    (w, unsign(w.lower()), scramble(gz(link(target))), '@' + target, None))
    version(con, '2.0')


def png(rgb, size=16):  # a solid square
    raw = (b'\x00' + bytes(rgb) * size) * size
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def color(word):
    return hashlib.md5(word.encode()).digest()[:3]


# MPEG-2 layer III, 8 kbit/s, 16 kHz, mono: 36-byte frames of silence
SILENCE = (b'\xff\xf3\x18\xc0' + bytes(32)) * 4


def entry(en, lesson):  # a name's part before "_" is the word (WordEntry.getBaseWord)
    _, kind, ph, _, vi, _, _ = BY_EN[en.split('_')[0]]
    sample = PLAIN_SAMPLES.get(en, '')
    if en in SAMPLES:
        sample = json.dumps([{'sentence': SAMPLES[en][0], 'translate': SAMPLES[en][1], 'audio': 1}], ensure_ascii=False)
    return json.dumps({'name': en, 'kind': kind, 'transcript': '/%s/' % ph, 'mean': vi, 'sample': sample,
                       'lesson': str(lesson)}, ensure_ascii=False)


def main():
    hindi = [(w[0], w[2], w[1], w[3]) for w in WORDS]
    sizes = {
        'English-Hindi': make_zip(os.path.join(ASSETS, 'English-Hindi.zip'), 'English-Hindi', encrypted_dict(hindi, '1.0')),
        'English-Vietnamese': make_zip(os.path.join(ASSETS, 'English-Vietnamese-2.0.zip'), 'English-Vietnamese', ev),
        'Vietnamese-English': make_zip(os.path.join(ASSETS, 'Vietnamese-English-2.0.zip'), 'Vietnamese-English', ve),
        'English-French': make_zip(os.path.join(DATA, 'downloads', 'dict', 'English-French.zip'), 'English-French',
                                   encrypted_dict([(w[0], w[2], w[1], w[5]) for w in WORDS], None)),
        'English-Hindi-1.1': make_zip(os.path.join(DATA, 'downloads', 'dict', 'English-Hindi-1.1.zip'), 'English-Hindi',
                                      encrypted_dict(hindi + [tuple(w[i] for i in (0, 2, 1, 3)) for w in HINDI_UPDATE], '1.1')),
    }
    write(os.path.join(ASSETS, 'wotd.txt'), ''.join('%s#%s\n' % (w, BY_EN[w][1]) for w in WOTD))
    api = os.path.join(DATA, 'api', 'dict')
    s = sizes
    write(os.path.join(api, 'dictionaries.txt'), ''.join(l + '\n' for l in [
        '1\tVietnamese-English\t{0:,}\t24/10/2017 11:16\t2.0:{0}'.format(s['Vietnamese-English']),
        '2\tEnglish-Vietnamese\t{0:,}\t24/10/2017 11:16\t2.0:{0}'.format(s['English-Vietnamese']),
        '7\tEnglish-French\t{0:,}\t28/08/2016 21:14'.format(s['English-French']),
        '10\tEnglish-Hindi\t{0:,}\t9/3/2016 10:54\t1.1:{0}'.format(s['English-Hindi-1.1'])]))
    write(os.path.join(api, 'dict_ver.txt'), 'English-Hindi\t1.1\t%d\nEnglish-Vietnamese\t2.0\t%d\nVietnamese-English\t2.0\t%d\n'
          % (s['English-Hindi-1.1'], s['English-Vietnamese'], s['Vietnamese-English']))
    course = {'key': 'animals', 'str_name': 'Animals', 'url_icon': 'courses/animals/icon.png', 'num_of_lesson': len(ANIMALS)}
    write(os.path.join(api, 'course_summary.txt'), json.dumps(course) + '\n')
    course['str_name'] = 'Động vật'
    write(os.path.join(api, 'course_summary-vi.txt'), json.dumps(course, ensure_ascii=False) + '\n')
    names = ['Pets and farm', 'Wild animals']
    write(os.path.join(api, 'courses', 'animals', 'lesson_summary.txt'), '\n'.join(
        json.dumps({'num': n + 1, 'status': 0, 'type': 'animals', 'name': names[n]}) for n in range(len(ANIMALS))))
    media = os.path.join(DATA, 'media', 'dict')
    write(os.path.join(media, 'courses', 'animals', 'icon.png'), png(color('animals')))
    for n, words in enumerate(OXFORD):
        write(os.path.join(api, 'oxford', 'lessons', 'lession_%d.txt' % (n + 1)), '\n'.join(entry(w, n + 1) for w in words))
        for w in words:
            write(os.path.join(media, 'oxford', 'images', w + '.png'), png(color(w)))
            write(os.path.join(media, 'oxford', 'sounds', w + '__gb.mp3'), SILENCE)
    for n, words in enumerate(ANIMALS):
        write(os.path.join(api, 'courses', 'animals', 'lessons', 'lession_%d.txt' % (n + 1)),
              encrypt('\n'.join(entry(w, n + 1) for w in words)))
        for w in words:
            write(os.path.join(media, 'resources', 'images', w + '.png'), png(color(w)))
            write(os.path.join(media, 'resources', 'sounds', w.split('_')[0] + '.mp3'), SILENCE)
    for w in SAMPLES:
        write(os.path.join(media, 'resources', 'sounds', w + '_sample_1.mp3'), SILENCE)
    for w in AUDIO:
        write(os.path.join(media, 'audio', w + '.mp3'), SILENCE)


if __name__ == '__main__':
    main()
