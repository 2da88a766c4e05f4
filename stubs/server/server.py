"""Stand-in for the app's server (accounts, config, games, VIP and billing, own ads) and WeChat's web API,
for tests and the start command. State lives in memory; config.json holds the app and scene config.
Usage: python3 stubs/server/server.py [--port 8765]"""
import argparse, datetime, hashlib, io, json, os, struct, sys, threading, time, uuid, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote_plus

CFG = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'config.json'), encoding='utf-8'))
LOCK = threading.Lock()
STATE = {'users': {}, 'devices': {}, 'tokens': {}, 'openids': {}, 'orders': {}, 'results': {}, 'levels': {},
         'feedback': [], 'adshows': {}, 'wx_tokens': {}, 'wx_codes': {}, 'next_uid': 10001, 'next_order': 1}


def enc(s):
    return quote(str(s), safe='')


def today(days=0):
    return (datetime.date.today() + datetime.timedelta(days=days)).isoformat()


def err(msg, status=1):
    return {'status': status, 'msg': enc(msg)}


def png(rgb, w, h):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\x00' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# ---- accounts -------------------------------------------------------------------------------------
def new_user(dev):
    uid = str(STATE['next_uid']); STATE['next_uid'] += 1
    u = {'userid': uid, 'token': '', 'nickname': '用户' + uid, 'headurl': 'https://app.example/head/%s.png' % uid,
         'openid': '', 'isvip': False, 'expire': ''}
    STATE['users'][uid] = u
    if dev:
        STATE['devices'][dev] = uid
    return new_token(u)


def new_token(u):
    STATE['tokens'].pop(u['token'], None)
    u['token'] = uuid.uuid4().hex
    STATE['tokens'][u['token']] = u['userid']
    return u


def me(p):
    """The caller: by token (and userid if sent), else by device id."""
    uid = STATE['tokens'].get(p.get('token', ''))
    if uid and p.get('userid', uid) == uid:
        return STATE['users'][uid]
    uid = STATE['devices'].get(p.get('deviceid') or p.get('androidid') or '')
    return STATE['users'].get(uid)


def account(u):
    return {'status': 0, 'msg': '', 'userid': u['userid'], 'token': u['token']}


def user_reg(p):
    return account(new_user(p.get('deviceid') or p.get('androidid')))


def auto_login(p):
    u = me(p)
    if not u:
        return user_reg(p)
    dev = p.get('deviceid') or p.get('androidid')
    if dev:
        STATE['devices'][dev] = u['userid']
    return account(new_token(u))


def login_wechat(p):
    openid = p.get('openid', '')
    if not openid:
        return err('微信授权失败')
    u = STATE['users'].get(STATE['openids'].get(openid, ''))
    if not u:
        u = me(p)
        if not u or u['openid']:
            u = new_user(None)
        u['openid'] = openid
        STATE['openids'][openid] = u['userid']
    u['nickname'] = p.get('nickname') or u['nickname']
    u['headurl'] = p.get('headimgurl') or u['headurl']
    dev = p.get('deviceid') or p.get('androidid')
    if dev:
        STATE['devices'][dev] = u['userid']
    return account(new_token(u))


def user_info(p, u):
    return {'status': 0, 'headurl': enc(u['headurl']), 'nickname': enc(u['nickname']),
            'bindwx': '1' if u['openid'] else '0'}


def login_out(p, u):
    new_token(u)
    STATE['devices'] = {d: i for d, i in STATE['devices'].items() if i != u['userid']}
    return {'status': 0, 'msg': ''}


def write_off(p, u):
    login_out(p, u)
    STATE['users'].pop(u['userid'], None)
    STATE['openids'].pop(u['openid'], None)
    STATE['tokens'].pop(u['token'], None)
    return {'status': 0, 'msg': ''}


# ---- config ---------------------------------------------------------------------------------------
def app_config(p):
    c = dict(CFG['app_config'])
    for k in ('aw_plat_cfg', 'kp_plat_cfg', 'qp_plat_cfg', 'cp_plat_cfg'):
        c[k] = enc(json.dumps(c[k], separators=(',', ':'))) if c[k] else ''
    c['share_text'], c['oaid_cert'] = enc(c['share_text']), enc(c['oaid_cert'])
    c['tj_points'] = [{'tjid': t['tjid'], 'tjpath': enc(t['tjpath'])} for t in c['tj_points']]
    return dict(status=0, **c)


def scene_config(p):
    return {'status': 0, 'items': [dict(scene='tl_' + s, **CFG['scene_config']) for s in CFG['scenes']]}


def version_check(p):
    v = dict(CFG['version'])
    v['note'], v['url'] = enc(v['note']), enc(v['url'])
    return dict(status=0, **v)


# ---- VIP and orders -------------------------------------------------------------------------------
def ware(wid):
    return next((w for w in CFG['vip_wares'] if w['waresid'] == wid), None)


def vip_info(p, u):
    return {'status': 0, 'isvip': '1' if u['isvip'] else '0', 'expire_date': u['expire'] if u['isvip'] else ''}


def vip_wares(p, u):
    keys = ('waresname', 'nprice', 'oprice', 'tag', 'buymsg')
    return {'status': 0, 'items': [{k: enc(w[k]) if k in keys else w[k] for k in
                                    ('waresid', 'waresname', 'nprice', 'oprice', 'tag', 'canbuy', 'buymsg')}
                                   for w in CFG['vip_wares']]}


def new_order(p, u, kind):
    w = ware(p.get('waresid', ''))
    if not w:
        return None, err('商品不存在')
    if w['canbuy'] != '1':
        return None, err(w['buymsg'] or '暂不可购买')
    oid = 'o%s%04d' % (time.strftime('%Y%m%d'), STATE['next_order']); STATE['next_order'] += 1
    STATE['orders'][oid] = {'orderid': oid, 'userid': u['userid'], 'waresid': w['waresid'], 'kind': kind, 'paid': False}
    return oid, w


def wx_order(p, u):
    oid, w = new_order(p, u, 'wx')
    if not oid:
        return w
    d = {'appid': CFG['wx']['appid'], 'partnerid': CFG['wx']['partnerid'], 'prepayid': 'wx' + uuid.uuid4().hex,
         'packagevalue': 'Sign=WXPay', 'noncestr': uuid.uuid4().hex[:16], 'timestamp': str(int(time.time()))}
    sign = hashlib.md5('&'.join('%s=%s' % kv for kv in sorted(d.items())).encode()).hexdigest().upper()
    d.update(prepayid=enc(d['prepayid']), packagevalue=enc(d['packagevalue']), sign=enc(sign), orderid=oid)
    return {'status': 0, 'orderData': d}


def wx_qr_order(p, u):
    oid, w = new_order(p, u, 'wx_qr')
    if not oid:
        return w
    return {'status': 0, 'orderid': oid, 'code_url': enc('weixin://wxpay/bizpayurl?pr=' + oid), 'expire_min': 10}


def ali_order(p, u):
    oid, w = new_order(p, u, 'alipay')
    if not oid:
        return w
    s = 'out_trade_no=%s&total_amount=%s&subject=%s' % (oid, w['nprice'], enc(w['waresname']))
    return {'status': 0, 'orderid': oid, 'orderStr': enc(s)}


def query_order(p):
    o = STATE['orders'].get(p.get('orderid', ''))
    return {'status': 0 if o else 1, 'orderid': p.get('orderid', ''), 'paystatus': '1' if o and o['paid'] else '0'}


def make_vip(u, days):
    start = max(datetime.date.today(), datetime.date.fromisoformat(u['expire'])) if u['isvip'] else datetime.date.today()
    u['isvip'], u['expire'] = True, (start + datetime.timedelta(days=days)).isoformat()


# ---- games ----------------------------------------------------------------------------------------
def mtype_today():
    m = CFG['daily_mtypes']
    return m[datetime.date.today().toordinal() % len(m)]


def cjtype(mtype):
    return '1' if mtype in CFG['score_mtypes'] else '0'


def board(day=None):
    """Today's results, best first: list of (userid, cj)."""
    day, m = day or today(), mtype_today()
    rows = [(uid, r['cj']) for (uid, d), r in STATE['results'].items() if d == day and r['mtype'] == m]
    return sorted(rows, key=lambda x: -x[1] if cjtype(m) == '1' else x[1])


def mrtz_today(p, u):
    m, b = mtype_today(), board()
    mine = STATE['results'].get((u['userid'], today()))
    days = len({d for (uid, d) in STATE['results'] if uid == u['userid']})
    return {'status': 0, 'mtype': m, 'tz_success': '1' if mine else '0', 'lj_days': str(days),
            'my_cj': str(mine['cj']) if mine else '0', 'qwzj_cj': str(b[0][1]) if b else '0', 'cjtype': cjtype(m)}


def mrtz_success(p, u):
    m = p.get('mtype', '')
    try:
        cj = int(p.get('cj', ''))
    except ValueError:
        return err('成绩无效')
    old = STATE['results'].get((u['userid'], today()))
    if not old or (old['mtype'] == m and (cj > old['cj'] if cjtype(m) == '1' else cj < old['cj'])):
        STATE['results'][(u['userid'], today())] = {'mtype': m, 'cj': cj}
    b = board()
    return {'status': 0, 'qwzj_cj': str(b[0][1]) if b else str(cj)}


def mrtz_ranking(p, u):
    b = board()
    items = [{'rank': str(i + 1), 'cj': str(cj), 'headurl': enc(STATE['users'][uid]['headurl']),
              'nickname': enc(STATE['users'][uid]['nickname'])} for i, (uid, cj) in enumerate(b) if uid in STATE['users']]
    rank = next((i + 1 for i, (uid, _) in enumerate(b) if uid == u['userid']), 0)
    return {'status': 0, 'msg': '', 'total_user_cnt': str(len(b)), 'cjtype': cjtype(mtype_today()), 'items': items[:50],
            'myinfo': {'user_rank': str(rank), 'user_cj': str(b[rank - 1][1]) if rank else '',
                       'headurl': enc(u['headurl']), 'nickname': enc(u['nickname'])}}


def user_report(p, u):
    return {'status': 0, 'dk_items': [{'dtime': d} for (uid, d) in sorted(STATE['results']) if uid == u['userid']]}


def user_level(p, u):
    try:
        ms = int(p.get('millsec', ''))
    except ValueError:
        return err('成绩无效')
    key = (p.get('mtype', ''), p.get('leveltype', ''))
    STATE['levels'][key] = min(STATE['levels'].get(key, ms), ms) if ms > 0 else STATE['levels'].get(key, 0)
    return {'status': 0, 'best_time': str(STATE['levels'][key])}


def feedback(p, u):
    content = p.get('content', '').strip()
    if not content:
        return err('请输入反馈内容')
    STATE['feedback'].append({'userid': u['userid'], 'content': content, 'time': time.time()})
    return {'status': 0, 'msg': enc('提交成功，感谢您的反馈')}


# ---- own ad server --------------------------------------------------------------------------------
def ads(p):
    a = p.get('action', '')
    if a == 'addAdTj':
        STATE['adshows'][p.get('adid', '')] = STATE['adshows'].get(p.get('adid', ''), 0) + 1
        return {'status': 0, 'msg': ''}
    if a not in ('getMatchAd_jl', 'getMatchAd_qp', 'getMatchAd_kp'):
        return {'status': 0, 'msg': ''}
    try:
        lately = [str(i) for i in json.loads(json.loads(p.get('adrec', ''))['lately'])]
    except (ValueError, KeyError, TypeError):
        lately = []
    ad = next((x for x in CFG['ads'] if x['adid'] not in lately), CFG['ads'][0])
    r = {'status': 0, 'adid': ad['adid'], 'appname': enc(ad['appname']),
         'adpage': enc('https://ad.example/ads/page.html?adid=' + ad['adid'])}
    if a == 'getMatchAd_kp':
        r.update(kpimg=enc('https://ad.example/ads/kp_%s.png' % ad['adid']), djs=ad['djs'], tips=enc(ad['tips']))
    return r


# ---- WeChat web API -------------------------------------------------------------------------------
def wx_token(p):
    t = uuid.uuid4().hex
    STATE['wx_tokens'][t] = ''
    return {'access_token': t, 'expires_in': 7200}


def wx_ticket(p):
    if p.get('access_token') not in STATE['wx_tokens']:
        return {'errcode': 40001, 'errmsg': 'invalid credential'}
    return {'errcode': 0, 'errmsg': 'ok', 'ticket': uuid.uuid4().hex, 'expires_in': 7200}


def wx_oauth(p):
    code = p.get('code', '')
    if not code:
        return {'errcode': 40029, 'errmsg': 'invalid code'}
    openid = 'o' + hashlib.sha1(code.encode()).hexdigest()[:27]
    t = uuid.uuid4().hex
    STATE['wx_tokens'][t] = openid
    return {'access_token': t, 'expires_in': 7200, 'refresh_token': uuid.uuid4().hex, 'openid': openid,
            'scope': 'snsapi_userinfo', 'unionid': 'u' + openid[1:]}


def wx_userinfo(p):
    openid = p.get('openid', '')
    if not openid or STATE['wx_tokens'].get(p.get('access_token')) != openid:
        return {'errcode': 40003, 'errmsg': 'invalid openid'}
    return {'openid': openid, 'nickname': '微信用户' + openid[-4:], 'sex': 1, 'language': 'zh_CN', 'city': 'Shenzhen',
            'province': 'Guangdong', 'country': 'CN', 'headimgurl': 'https://app.example/head/%s.png' % openid,
            'privilege': [], 'unionid': 'u' + openid[1:]}


# ---- routing --------------------------------------------------------------------------------------
NO_USER = {  # path -> handler(params)
    'webservice/base/userreg.ashx': user_reg, 'webservice/base/autologin.ashx': auto_login,
    'webservice/base/loginwechat.ashx': login_wechat, 'webservice/config/appconfig.ashx': app_config,
    'webservice/base/versioncheck.ashx': version_check, 'webservice/config/sceneconfig.ashx': scene_config,
    'miniapp/com/vip/pay/wx/queryorder.ashx': query_order,
    'miniapp/com/vip/pay/alipay/queryorder.ashx': query_order, 'ads/ads.ashx': ads,
    'cgi-bin/token': wx_token, 'cgi-bin/ticket/getticket': wx_ticket,
    'sns/oauth2/access_token': wx_oauth, 'sns/userinfo': wx_userinfo}
WITH_USER = {  # (path, action or None) -> handler(params, user)
    ('webservice/account/userinfo.ashx', None): user_info, ('webservice/account/loginout.ashx', None): login_out,
    ('webservice/account/account.ashx', 'WriteOff'): write_off,
    ('miniapp/com/vip/vip.ashx', 'getUserVipInfo'): vip_info, ('miniapp/com/vip/vip.ashx', 'getVipWares'): vip_wares,
    ('miniapp/com/vip/pay/wx/createorder.ashx', None): wx_order,
    ('miniapp/com/vip/pay/wx/createorder_qr.ashx', None): wx_qr_order,
    ('miniapp/com/vip/pay/alipay/createorder.ashx', None): ali_order,
    ('miniapp/com/feedback.ashx', None): feedback,
    ('miniapp/fylxl/fylxl.ashx', 'queryMrtzToday'): mrtz_today,
    ('miniapp/fylxl/fylxl.ashx', 'updateMrtzSuccess'): mrtz_success,
    ('miniapp/fylxl/fylxl.ashx', 'queryMrtzRanking'): mrtz_ranking,
    ('miniapp/fylxl/fylxl.ashx', 'queryUserReport'): user_report,
    ('miniapp/zylfg/zylfg.ashx', 'updateUserLevel'): user_level}
AD_PAGE = ('<html><head><meta charset="utf-8"></head><body><h3>广告 %s</h3><p id="c"></p><script>var n = %d;'
           'function tick() { if (n <= 0) { LDJSBridge.call("close", "reward=1"); return; }'
           ' document.getElementById("c").textContent = n-- + " 秒后可领取奖励"; setTimeout(tick, 1000); }'
           'document.addEventListener("LDJSBridgeServiceReady", tick);</script></body></html>')
HTML = '<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"></head><body><h3>%s</h3></body></html>'


def test_call(path, p):
    if path == '__test/pay':
        o = STATE['orders'].get(p.get('order', ''))
        if not o:
            return 404, err('no such order')
        if not o['paid'] and o['userid'] in STATE['users']:
            make_vip(STATE['users'][o['userid']], ware(o['waresid'])['days'])
        o['paid'] = True
        return 200, {'status': 0, 'orderid': o['orderid'], 'paystatus': '1'}
    if path == '__test/vip':
        u = STATE['users'].get(p.get('user', ''))
        if not u:
            return 404, err('no such user')
        make_vip(u, 366)
        return 200, dict(vip_info(p, u), userid=u['userid'])
    if path == '__test/config':  # sets plain keys of the app config or the version answer, e.g. kp_cd_sec=2
        for part in (CFG['app_config'], CFG['version']):
            for k in set(part) & set(p):
                part[k] = int(p[k]) if isinstance(part[k], int) else json.loads(p[k]) if isinstance(part[k], list) else p[k]
        if 'versionname' in p and 'url' not in p:  # a raised version is downloaded from the stand-in itself
            CFG['version']['url'] = 'https://app.example/download/fylxl_%s.apk' % p['versionname']
        return 200, {'status': 0}
    return 404, err('no such test endpoint')


def route(method, path, p):
    """Returns (code, content type, body bytes)."""
    if path.startswith('__test/'):
        code, r = test_call(path, p) if method == 'POST' else (405, err('POST only'))
        return code, 'application/json; charset=utf-8', json.dumps(r).encode()
    if path.startswith('download/') and path.endswith('.apk'):  # an update file of the stand-in's making, not an installable APK
        z = io.BytesIO()
        with zipfile.ZipFile(z, 'w') as f:
            f.writestr('version.txt', path[len('download/'):])
        return 200, 'application/vnd.android.package-archive', z.getvalue()
    if path.endswith('.png'):
        big = path.startswith('ads/')
        return 200, 'image/png', png((250, 160, 60) if big else (70, 130, 220), 360 if big else 64, 640 if big else 64)
    if path == 'ads/page.html':  # shows the ad for its countdown, then closes through the app's bridge with the reward
        ad = next((x for x in CFG['ads'] if x['adid'] == p.get('adid')), CFG['ads'][0])
        return 200, 'text/html; charset=utf-8', (AD_PAGE % (ad['appname'], int(ad['djs']))).encode()
    if path.endswith('.aspx') or path.endswith('.html'):
        return 200, 'text/html; charset=utf-8', (HTML % '会员服务协议').encode()
    a = p.get('action')
    if path in NO_USER:
        r = NO_USER[path](p)
    elif (path, a) in WITH_USER or (path, None) in WITH_USER:
        u = me(p)
        handler = WITH_USER.get((path, a)) or WITH_USER[(path, None)]
        r = handler(p, u) if u else err('请先登录', 2)
    else:
        r = {'status': 0, 'msg': ''}
    return 200, 'application/json; charset=utf-8', json.dumps(r).encode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        path, _, query = self.path.partition('?')
        p = {k.lower(): unquote_plus(v) for k, v in self.headers.items()}  # caller params arrive as headers
        n = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(n).decode('utf-8', 'replace') if n else ''
        p.update(parse_qsl(body, keep_blank_values=True) if '=' in body else [])
        p.update(parse_qsl(query, keep_blank_values=True))
        path = path.lstrip('/').lower()
        with LOCK:
            code, ctype, data = route(self.command, path, p)
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path[:200]))


if __name__ == '__main__':
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8765)
    srv = ThreadingHTTPServer(('127.0.0.1', ap.parse_args().port), Handler)
    print('listening on 127.0.0.1:%d' % srv.server_address[1], flush=True)
    srv.serve_forever()
