// Stand-in for the game server (HTTP + socket.io 2, state in memory, seeded from seed.json).
// HTTP: GET /session; POST /login/facebook (access_token); POST /login/google (token, email);
// GET /images/... (solid PNG, typed application/octet-stream so the JVM's URL.getContent() gives a stream);
// GET /minigames/..., /snippets/..., /partial*.html, /game (HTML page);
// test hooks: POST /test/push {screenName, event, data}; POST /test/reset; POST /test/disconnect {screenName};
// POST /test/user {screenName, set} (sets fields of that user, e.g. adRules).
// Usage: node server.js [port]  (or env PORT, default 3000; env OUTDATED_VERSION)
const http = require('http'), zlib = require('zlib'), crypto = require('crypto');
const seed = require('./seed.json');
const port = +(process.argv[2] || process.env.PORT || 3000), origin = 'http://127.0.0.1:' + port;
const clone = o => JSON.parse(JSON.stringify(o)), hex = n => crypto.randomBytes(n).toString('hex');
let S, sessions, nextId;

function reset() {
  S = clone(seed);
  S.users = S.users.map(u => Object.assign(clone(seed.newUser), u));
  S.orders = {}; S.feedback = []; sessions = new Map(); nextId = 9000;
  const g = S.programGuide;
  for (const p in g.providers) for (const t in g.providers[p]) g.providers[p][t].baseUrl = origin + g.providers[p][t].baseUrl;
  S.videoStreams.barkerURL = origin + S.videoStreams.barkerURL;
  S.videoStreams.HLS = { barkerURL: S.videoStreams.barkerURL, barkerStream: S.videoStreams.barkerStream };
}
reset();

const byName = n => S.users.find(u => u.screenName.toLowerCase() === String(n || '').toLowerCase());
const byId = id => S.users.find(u => u.id === id);
const avatar = u => origin + '/images/avatars/' + encodeURIComponent(u.screenName) + '.png';
const session = k => { if (!sessions.has(k)) sessions.set(k, { userId: null }); return sessions.get(k); };
const cookieOf = h => { const m = /(?:^|;\s*)boomsid=([^;]*)/.exec(h || ''); return m ? m[1] : null; };
const userOf = s => byId(session(s.sid).userId);
const socketsOf = u => Object.values(io.sockets.connected).filter(s => userOf(s) === u);
const push = (u, ev, data) => socketsOf(u).forEach(s => s.emit(ev, data));
const online = u => u.online || socketsOf(u).length > 0;

function newUser(f) {
  let name = f.screenName, i = 1;
  while (byName(name)) name = f.screenName + i++;
  const u = Object.assign(clone(seed.newUser), f, { id: nextId++, screenName: name, password: f.password || hex(8) });
  S.users.push(u);
  return u;
}

function achievements(u) {
  const r = {};
  for (const id of S.achievements.achievementOrder) {
    const a = S.achievements[id], v = u.stats[a.stat] || 0;
    let l = 0;
    while (l + 1 < a.levels.length && v >= a.levels[l + 1]) l++;
    const n = Math.min(l + 1, a.levels.length - 1);
    r[id] = { currentLevel: { level: l + 1, requirements: { [a.stat]: a.levels[l] } },
      nextLevel: { rewards: { 1: a.rewards[n] }, requirements: { [a.stat]: a.levels[n] } } };
  }
  return r;
}
const levels = u => Object.entries(achievements(u)).map(([id, a]) => ({ id, level: a.currentLevel.level }));
const userLevel = u => String(achievements(u)[S.achievements.achievementOrder[0]].currentLevel.level);

function credit(u, delta, h) {
  u.balance += delta;
  u.history.push(Object.assign({ jtime: Date.now(), balanceDelta: delta, newBalance: u.balance, changeTypeId: h.sourceId, data: {} }, h));
  push(u, 'notifBalanceChanged', { currentBalance: u.balance });
}

const items = u => [].concat(...u.inventory.map(t => t.items));
const count = (u, id) => items(u).filter(i => i.id === +id).reduce((a, i) => a + +i.count, 0);
function giveItem(u, id) {
  const have = items(u).find(i => i.id === id);
  if (have) return have.count++, have;
  const tpl = seed.users.filter(x => x.inventory).map(items).reduce((a, b) => a.concat(b), []).find(i => i.id === id);
  const it = Object.assign(clone(tpl), { count: 1 });
  u.inventory[0].items.push(it);
  return it;
}

function catalog(u, gameTypeId) {
  const st = S.stores[gameTypeId];
  if (!st) return { categoryArray: [], products: {} };
  const products = {}, now = Date.now();
  for (const [id, p] of Object.entries(st.products)) {
    const t = u && u.bought[id], bought = t && (!p.hours || now - t < p.hours * 3600e3);
    const q = { productName: p.productName, productDesc: p.productDesc, onSale: p.onSale, price: p.price, productImg: p.productImg,
      state: bought ? 'BOUGHT' : p.prereq && !(u && u.bought[p.prereq]) ? 'NEEDPREREQ' : 'AVAILABLE' };
    if (p.onSale) q.originalPrice = p.originalPrice;
    if (bought) q.lastPurchaseJTime = t;
    products[id] = q;
  }
  return { categoryArray: st.categoryArray, products };
}
const realMoney = id => S.stores[52].categoryArray.some(c => /^(boom bucks|gifts|monthly passes)$/i.test(c.categoryName) && c.products.includes(id));

function finishPurchase(u, key, sku) {
  if (S.orders[key]) return { status: 'error', msgcode: 'commerce_completed_transaction', msg: 'Transaction already completed' };
  const p = S.stores[52].products[sku];
  if (!p || !realMoney(sku)) return { status: 'error', msgcode: 'commerce_unknown_product', msg: 'Unknown product' };
  S.orders[key] = u.id;
  if (p.bb) credit(u, p.bb, { sourceId: 100, desc: 'Bought ' + p.productName, data: { message: 'Bought ' + p.productName }, dataId: sku });
  else if (p.item) giveItem(u, p.item);
  else u.bought[sku] = Date.now();
  return { status: 'success', resObj: { currentBalance: u.balance } };
}

function friendRow(r, other) {
  return { screenName: other.screenName, avatarUrl: avatar(other), relationshipId: r.id, userId: String(other.id),
    onlineRooms: online(other) ? ['boomslots'] : [], userLevel: userLevel(other), achievements: levels(other).slice(0, 3) };
}
const relation = (a, b) => S.relationships.find(r => (r.from === a.id && r.to === b.id) || (r.from === b.id && r.to === a.id));

function removeInbox(u, id) {
  const i = u.inbox.findIndex(x => String(x.id) === String(id));
  if (i < 0) return null;
  const it = u.inbox.splice(i, 1)[0];
  push(u, 'notification', { type: 'inboxRemoveItem', data: { id: it.id } });
  return it;
}

const ERR = msg => ({ status: 'error', msg });
const OK = { status: 'success' };

// Socket events: (data, user, socket) → ack payload. Handlers in `open` work without a signed-in user.
const open = new Set(['serverHandshake', 'userLogin', 'userLogout', 'userCreateAccount', 'userSendValidationEmail', 'userGetTAC',
  'getProgramGuide', 'epCreateToken', 'storeGetCatalog', 'serverSendFeedback', 'chatConnect', 'chatGetRooms', 'chatGetRoomPops', 'userGetLeaderboard']);
const H = {
  serverHandshake(d, u) {
    const recency = process.env.OUTDATED_VERSION && d.appVersion === process.env.OUTDATED_VERSION ? 'outdated' : 'current';
    if (!u) return { status: 'success', resObj: { appVersionRecency: recency, videoStreams: S.videoStreams } };
    const mid = new Date(); mid.setUTCHours(24, 0, 0, 0);
    return { status: 'success', resObj: {
      curUser: { userId: String(u.id), screenName: u.screenName, firstName: u.firstName, lastName: u.lastName, email: u.email,
        tacAccepted: u.tacAccepted, adRules: u.adRules, stats: u.stats, userLevel: userLevel(u), avatarUrl: avatar(u),
        balance: u.balance, groups: u.groups },
      channels: [{ name: 'boomslots', gameTypeId: 52 }], appVersionRecency: recency, videoStreams: S.videoStreams,
      primaryGameTypeIds: [52], achievements: S.achievements, inbox: u.inbox,
      secondsUntilAllowance: Math.ceil((mid - Date.now()) / 1000) } };
  },
  userLogin(d, u, s) {
    const x = S.users.find(v => v.email.toLowerCase() === String(d.email || '').toLowerCase());
    if (!x || x.password !== d.password) return { status: 'user_invalid_password', msgcode: 'user_invalid_password' };
    if (!x.verified) return { status: 'user_invalid_email', msgcode: 'user_invalid_email' };
    session(s.sid).userId = x.id;
    return OK;
  },
  userLogout(d, u, s) { session(s.sid).userId = null; return OK; },
  userSendValidationEmail: () => OK,
  userCreateAccount(d) {
    for (const f of ['firstName', 'lastName', 'screenName', 'email', 'birthDate', 'password'])
      if (!d[f] || typeof d[f] !== 'string') return ERR('Please fill in ' + f);
    if (!/^[^@\s]+@[^@\s]+$/.test(d.email)) return ERR('Invalid email address');
    if (S.users.some(v => v.email.toLowerCase() === d.email.toLowerCase())) return ERR('Email already registered');
    if (byName(d.screenName)) return ERR('Screen name already taken');
    newUser({ firstName: d.firstName, lastName: d.lastName, screenName: d.screenName, email: d.email, birthDate: d.birthDate, password: d.password });
    return OK;
  },
  changeRooms: d => ({ status: 'success', resObj: { gameTypeId: d.gameTypeId, Video: S.videoStreams,
    leaderboards: S.leaderboards.map(l => ({ name: l.name, emitObj: l.emitObj })) } }),
  userGetLeaderboard(d) {
    const l = S.leaderboards.find(x => x.emitObj.leaderboard === d.leaderboard);
    if (!l) return ERR('Unknown leaderboard');
    const val = u => l.stat === 'balance' ? u.balance : u.stats[l.stat] || 0;
    return { status: 'success', resObj: { leaderboard: S.users.filter(u => u.verified).sort((a, b) => val(b) - val(a)).slice(0, 50)
      .map(u => ({ val: val(u), screenName: u.screenName, avatarUrl: avatar(u), userLevel: +userLevel(u),
        achievements: levels(u).slice(0, 3).map(a => ({ level: String(a.level) })) })) } };
  },
  userGetProfile: (d, u) => ({ status: 'success', privileges: u.privileges, profile: { screenName: u.screenName, firstName: u.firstName,
    lastName: u.lastName, bio: u.bio, newsletterOptedIn: u.newsletterOptedIn ? 1 : 0, email: u.email, birthDate: u.birthDate } }),
  userSetProfile(d, u) {
    if (!d.screenName || typeof d.screenName !== 'string') return ERR('Screen name required');
    const x = byName(d.screenName);
    if (x && x !== u) return ERR('Screen name already taken');
    Object.assign(u, { firstName: String(d.firstName || ''), lastName: String(d.lastName || ''), screenName: d.screenName,
      bio: String(d.bio || ''), newsletterOptedIn: d.newsletterOptedIn ? 1 : 0 });
    if (d.password) u.password = String(d.password);
    return OK;
  },
  userGetTAC: () => ({ status: 'success', resObj: { tac: S.tac.tac, version: S.tac.version, tacId: S.tac.tacId } }),
  userAcceptTAC(d, u) {
    if (d.tacId !== S.tac.tacId) return ERR('Unknown terms version');
    u.tacAccepted = true;
    return OK;
  },
  getProgramGuide: () => ({ status: 'success', programGuide: S.programGuide }),
  epCreateToken: () => ({ status: 'success', token: hex(16) }),
  storeGetCatalog: (d, u) => ({ status: 'success', resObj: catalog(u, d.gameTypeId) }),
  storeBuyProduct(d, u) {
    const id = String(d.productId), p = S.stores[52].products[id];
    if (!p || realMoney(id)) return ERR('Unknown product');
    if (catalog(u, 52).products[id].state !== 'AVAILABLE') return ERR('Product not available');
    if (u.balance < p.price) return ERR('Not enough Boom Bucks');
    u.bought[id] = Date.now();
    credit(u, -p.price, { sourceId: 300, desc: 'Store: ' + p.productName, dataId: 'Purchased ' + p.productName });
    return { status: 'success', resObj: { currentBalance: u.balance } };
  },
  commerceCreateTransaction(d, u) {
    if (!realMoney(d.product_id)) return ERR('Unknown product');
    return { status: 'success', transaction_id: hex(8) };
  },
  commerceFinishGoogleTransaction(d, u) {
    let p;
    try { p = JSON.parse(d.signedData); } catch (e) { return { status: 'error', msgcode: 'commerce_invalid_data', msg: 'Bad signedData' }; }
    if (!p || !p.productId) return { status: 'error', msgcode: 'commerce_invalid_data', msg: 'Bad signedData' };
    return finishPurchase(u, 'google:' + (p.orderId || p.purchaseToken), p.productId);
  },
  commerceFinishAmazonTransaction: (d, u) => finishPurchase(u, 'amazon:' + (d.purchaseToken || d.requestId), d.sku),
  userGetInventoryItemCounts: (d, u) => ({ status: 'success', data: { counts: (d.itemIds || []).map(id => count(u, id)) } }),
  gameClientEvent(d, u) {
    const games = gt => u.games[gt] || [];
    if (d.event === 'getOutstandingGameCounts')
      return { status: 'success', gameInfo: { counts: ((d.eventObj || {}).gameTypeIds || []).map(gt => games(gt).length) } };
    if (d.event === 'getExistingGames') return { status: 'success', gameInfo: { savedGameIds: games(d.gameTypeId).map(g => g.gameId) } };
    if (d.event === 'updateGameInfo') {
      const g = games(d.gameTypeId).find(x => x.gameId === d.gameId);
      if (!g) return ERR('Unknown game');
      Object.assign(g.state, d.eventObj);
      return { status: 'success', gameInfo: { gameId: g.gameId, gameTypeId: d.gameTypeId, state: g.state } };
    }
    return { status: 'success', gameInfo: Object.assign({}, d, { event: d.event }) };
  },
  userGetUserProfileIOS(d, u) {
    const x = byName(d.screenName);
    if (!x) return ERR('User not found');
    const r = x === u ? null : relation(u, x);
    return { status: 'success', resObj: { userLevel: userLevel(x), achievements: achievements(x), stats: x.stats, inventory: x.inventory,
      relationship: r ? { state: r.state, id: r.id } : { state: x === u ? 'SELF' : 'NONE' },
      profile: { screenName: x.screenName, avatarUrl: avatar(x), groups: x.groups, isAdmin: x.groups.includes('ADMIN'), bio: x.bio } } };
  },
  userInventoryAction(d, u) {
    const it = items(u).find(i => i.id === +d.itemId);
    const a = it && it.actions.find(x => x.serverAction && x.data.action === d.action);
    if (!a) return ERR('Item not found');
    for (const f of (a.additionalData || {}).fields || []) {
      const v = (d.additionalData || {})[f.fieldName];
      if (typeof v !== 'string' || !v.trim()) return ERR('Please fill in ' + f.fieldName);
    }
    const rw = it.reward || {}, got = [it.name];
    if (--it.count <= 0) u.inventory.forEach(t => { t.items = t.items.filter(i => i !== it); });
    if (rw.bb) credit(u, rw.bb, { sourceId: 900, desc: it.name, data: { message: rw.message } });
    if (rw.item) {
      const n = giveItem(u, rw.item), mg = (n.actions.find(x => x.minigame) || {}).minigame || 0;
      got.push(n.name);
      push(u, 'notification', { type: 'newInventoryItem', data: { itemProperties: { minigame: mg }, message: rw.message, actions: [] } });
    }
    return { status: 'success', data: { messageObj: { message: rw.message || 'Used ' + it.name, itemArray: got }, inventory: u.inventory } };
  },
  userGetBalanceHistory: (d, u) => ({ status: 'success', activity: u.history.slice().reverse() }),
  inboxAcceptItem(d, u) {
    const it = removeInbox(u, d.id);
    if (!it) return ERR('Item not found');
    if (it.credit) credit(u, it.credit, { sourceId: 100, desc: it.title, data: { message: it.title } });
    return OK;
  },
  inboxDismissItem: (d, u) => removeInbox(u, d.id) ? OK : ERR('Item not found'),
  userRedeemOffer(d, u) {
    const code = String(d.offerString || '').trim().toUpperCase(), o = S.offers[code];
    if (!o) return ERR('Invalid code');
    if (u.redeemed.includes(code)) return ERR('Code already redeemed');
    u.redeemed.push(code);
    credit(u, o.bb, { sourceId: 0, desc: o.message, data: { message: o.message } });
    return OK;
  },
  userGetAllRelationships(d, u) {
    const mine = S.relationships.filter(r => r.from === u.id || r.to === u.id), other = r => byId(r.from === u.id ? r.to : r.from);
    return { status: 'success', relationships: {
      outgoing: { APPROVED: mine.filter(r => r.state === 'APPROVED').map(r => friendRow(r, other(r))),
        PENDING: mine.filter(r => r.state === 'PENDING' && r.from === u.id).map(r => friendRow(r, other(r))) },
      incomingPending: mine.filter(r => r.state === 'PENDING' && r.to === u.id).map(r => friendRow(r, other(r))) } };
  },
  userSetRelationshipState(d, u) {
    const x = byName(d.screenName), fail = msg => ({ status: 'error', msgcode: 'user_set_relationship_state_error', msg });
    if (d.state === 'PENDING') {
      if (!x || x === u) return fail('User not found');
      const r = relation(u, x);
      if (r && (r.state === 'APPROVED' || r.from === u.id)) return fail('Request already sent');
      if (r) r.state = 'APPROVED';
      else S.relationships.push({ id: nextId++, from: u.id, to: x.id, state: 'PENDING' });
      return OK;
    }
    const i = S.relationships.findIndex(r => r.id === +d.relationshipId && (r.from === u.id || r.to === u.id));
    if (i < 0) return fail('Relationship not found');
    if (d.state === 'APPROVED' && S.relationships[i].to === u.id) S.relationships[i].state = 'APPROVED';
    else if (d.state === 'NONE') S.relationships.splice(i, 1);
    else return fail('Invalid state');
    return OK;
  },
  serverSendFeedback(d, u) { S.feedback.push({ user: u && u.screenName, feedback: d.feedback, sendEmail: d.sendEmail }); return OK; },
  chatConnect: () => OK,
  chatGetRooms: d => ({ status: 'success', rooms: S.chatRooms.filter(r => d.gameTypeId === undefined || r.gameTypeId === +d.gameTypeId)
    .map(r => ({ name: r.name, displayName: r.displayName, population: pop(r.name) })) }),
  chatGetRoomPops: d => ({ status: 'success', pops: Object.fromEntries((d.rooms || []).map(r => [r, pop(r)])) }),
  chatJoinRoom(d, u, s) {
    if (!S.chatRooms.some(r => r.name === d.room)) return ERR('Unknown room');
    s.join('chat:' + d.room);
    return OK;
  },
  chatLeaveRoom(d, u, s) { s.leave('chat:' + d.room); return OK; },
  chatSendMsg(d, u, s) {
    if (u.chatBanned) return ERR('You are banned from chat');
    const m = { avatarUrl: avatar(u), platform: s.platform, from: u.screenName, msg: String(d.msg || ''), timestamp: Date.now(),
      type: d.type, groups: u.groups, userId: String(u.id), to: d.to };
    if (d.type === 'group') {
      if (!S.chatRooms.some(r => r.name === d.to)) return ERR('Unknown room');
      io.to('chat:' + d.to).emit('chatMsg', m);
      if (!s.rooms['chat:' + d.to]) s.emit('chatMsg', m);
    } else {
      const x = byName(d.to);
      if (!x) return ERR('User not found');
      new Set(socketsOf(x).concat(socketsOf(u))).forEach(t => t.emit('chatMsg', m));
    }
    return OK;
  },
  chatBanUser(d, u) {
    if (!u.groups.some(g => /ADMIN|MODERATOR/.test(g))) return ERR('Not allowed');
    const x = byName(d.screenName);
    if (!x) return ERR('User not found');
    x.chatBanned = true;
    return OK;
  },
};
const pop = room => Object.keys((io.sockets.adapter.rooms['chat:' + room] || { sockets: {} }).sockets).length;

// PNG of one colour from the file name
const crcT = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc = b => { let c = ~0; for (const x of b) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
function chunk(type, data) {
  const len = Buffer.alloc(4), t = Buffer.concat([Buffer.from(type), data]), c = Buffer.alloc(4);
  len.writeUInt32BE(data.length); c.writeUInt32BE(crc(t));
  return Buffer.concat([len, t, c]);
}
function png(name, size = 32) {
  const rgb = crypto.createHash('md5').update(name).digest().subarray(0, 3), row = Buffer.alloc(1 + size * 3);
  for (let i = 0; i < size; i++) rgb.copy(row, 1 + i * 3);
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const esc = s => s.replace(/[&<>"]/g, c => '&#' + c.charCodeAt(0) + ';');

function send(res, code, body, headers = {}) {
  const json = typeof body === 'object' && !Buffer.isBuffer(body);
  res.writeHead(code, Object.assign({ 'Content-Type': json ? 'application/json' : 'text/html; charset=utf-8' }, headers));
  res.end(json ? JSON.stringify(body) : body);
}

function login(req, res, ok, find) {
  const k = cookieOf(req.headers.cookie);
  if (!k || !sessions.has(k)) return send(res, 401, { status: 'error', msg: 'Unknown session' });
  const u = ok && find();
  if (!u) return send(res, 400, { status: 'error', msg: 'Missing token' });
  sessions.get(k).userId = u.id;
  send(res, 200, { status: 'success', screenName: u.screenName });
}

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', c => { body += c; });
  req.on('end', () => {
    const url = new URL(req.url, origin), p = url.pathname, post = req.method === 'POST';
    const form = new URLSearchParams(body), json = () => { try { return JSON.parse(body || '{}'); } catch (e) { return {}; } };
    if (p === '/session') {
      const k = cookieOf(req.headers.cookie);
      if (k && sessions.has(k)) return send(res, 200, { status: 'success' });
      const id = hex(16);
      session(id);
      return send(res, 200, { status: 'success' }, { 'Set-Cookie': 'boomsid=' + id + '; Path=/' });
    }
    if (post && p === '/login/facebook') {
      const t = form.get('access_token');
      return login(req, res, t, () => (S.users.find(u => u.facebookToken === t) ||
        newUser({ screenName: 'fb_' + t.slice(0, 6), email: 'fb_' + t.slice(0, 6) + '@facebook.invalid', firstName: 'Facebook', lastName: 'User', birthDate: '1/1/1990', facebookToken: t })));
    }
    if (post && p === '/login/google') {
      const t = form.get('token'), e = form.get('email');
      return login(req, res, t && e, () => (S.users.find(u => u.email.toLowerCase() === e.toLowerCase()) ||
        newUser({ screenName: e.split('@')[0], email: e, firstName: 'Google', lastName: 'User', birthDate: '1/1/1990' })));
    }
    if (post && p === '/test/reset') { reset(); return send(res, 200, OK); }
    if (post && (p === '/test/push' || p === '/test/disconnect')) {
      const b = json(), u = byName(b.screenName);
      if (!u) return send(res, 404, ERR('User not found'));
      const ss = socketsOf(u);
      ss.forEach(s => p === '/test/push' ? s.emit(b.event, b.data) : s.disconnect(true));
      return send(res, 200, { status: 'success', sockets: ss.length });
    }
    if (post && p === '/test/user') {
      const b = json(), u = byName(b.screenName);
      return u ? send(res, 200, Object.assign(u, b.set) && OK) : send(res, 404, ERR('User not found'));
    }
    if (p.startsWith('/images/')) return send(res, 200, png(p.split('/').pop()), { 'Content-Type': 'application/octet-stream' });
    if (/^\/(minigames|snippets)\/|^\/partial[^/]*\.html$|^\/game$/.test(p))
      return send(res, 200, `<!DOCTYPE html><html><head><title>${esc(p)}</title></head><body><h1>${esc(p)}</h1><p>${esc(url.search)}</p></body></html>`);
    send(res, 404, 'Not found');
  });
});

const io = require('socket.io')(server, { serveClient: false, cookie: false });
io.on('connection', s => {
  s.sid = cookieOf(s.handshake.headers.cookie) || s.handshake.headers.cookie || hex(16);
  s.platform = 'android';
  s.use((packet, next) => {
    const ack = typeof packet[packet.length - 1] === 'function' ? packet.pop() : () => {};
    const d = packet[1] || {}, u = userOf(s), h = H[packet[0]];
    if (packet[0] === 'serverHandshake' && d.clientType) s.platform = d.clientType;
    let r;
    try { r = !h ? ERR('Unknown event ' + packet[0]) : !u && !open.has(packet[0]) ? { status: 'error', msgcode: 'user_not_logged_in', msg: 'Not logged in' } : h(d, u, s); }
    catch (e) { r = ERR(e.message); }
    ack(r);
  });
});

server.listen(port, '127.0.0.1', () => console.log('listening on ' + port));
const stop = () => { io.close(() => process.exit(0)); server.closeAllConnections(); };
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
