#!/usr/bin/env python3
"""Stand-in replacement for the app's REST server, for development and tests.

The real server is not available. This one serves every path the app calls under
/salesws/rest/..., with the JSON names the app's Java code sends and reads. Replies are
computed from data.json (read once at start, never written back) and from the request; there
are no canned replies. It checks passwords, OTPs and PINs, issues session uuids (the app keeps
them as id2) and answers 403 when a request's user has an id2 that is not a live session of
that customer (a customer's "session" in data.json is a device already logged in when the
server starts). What the app writes (indents, cancellations, delivery confirmations, feedback,
PIN changes, logouts, stock updates) is kept in memory for the life of the process.
The SMS gateway is a stand-in: it prints each message on standard output as
"SMS to <mobile>: <text>". So is the push gateway: the messaging token a device sends as id1 at
PIN creation and PIN login is kept, and each notice for that customer is printed as
"PUSH to <token>: <text>".

Usage: python3 stubs/server.py [port]      (default 18089, bound to localhost; prints
"listening on <port>" when ready)

Delivery-tracking status codes sent by this server (the app has drawables track_<code> and
gray_<code> for each):
    100 Indent Placed, 150 Sales Order Generated, 200 Invoice Generated,
    250 Truck Dispatched, 290 Delivered
"""
import base64
import json
import math
import os
import random
import sys
import threading
import traceback
import uuid
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

STATUS = [("100", "Indent Placed"), ("150", "Sales Order Generated"), ("200", "Invoice Generated"),
          ("250", "Truck Dispatched"), ("290", "Delivered")]
PREFIX = "/salesws/rest/"
DMY, YMD, DMONY = "%d/%m/%Y", "%Y%m%d", "%d-%b-%Y"
PRODUCTS = ("ms", "hsd", "power", "turbo")

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
CUSTOMERS, EMPLOYEES = DATA["customers"], DATA["employees"]
TODAY = date.today()
SESSIONS = {c["session"]: (code, None) for code, c in CUSTOMERS.items() if c.get("session")}
OTPS, FEEDBACK, LOCK = {}, [], threading.Lock()


def day(offset):
    return TODAY + timedelta(days=offset)


def offset(d):
    return (d - TODAY).days


def fmt(d, f=DMY):
    return d.strftime(f)


def pdate(s, fmts=(DMY, YMD)):
    for f in fmts:
        try:
            return datetime.strptime(str(s).strip(), f).date()
        except (TypeError, ValueError):
            pass
    return None


def money(x):
    return "%.2f" % x


def num(x):
    return str(int(x)) if float(x).is_integer() else "%.2f" % x


def number(s):
    try:
        x = float(s)
    except (TypeError, ValueError):
        return None
    return x if math.isfinite(x) else None


def mask(mobile):
    return mobile[:2] + "xxxx" + mobile[6:]


class Text(str):
    """A plain-text reply (anything else is sent as JSON)."""


class Reply(Exception):
    def __init__(self, code, body):
        super().__init__(body)
        self.code, self.body = code, body


def bad(msg):
    raise Reply(400, msg)


def sms(mobile, text):
    print("SMS to %s: %s" % (mobile, text), flush=True)


def notice(c, text):
    c.setdefault("notices", []).append([0, text])
    if c.get("pushToken"):
        print("PUSH to %s: %s" % (c["pushToken"], text), flush=True)


def session_user(body):
    """The customer code, customer and id2 of a request's user ("user" object or the body itself);
    403 unless id2 is a live session of that customer."""
    u = body["user"] if isinstance(body.get("user"), dict) else body
    code, sid = u.get("customerNo"), u.get("id2")
    if sid not in SESSIONS or SESSIONS[sid][0] != code:
        raise Reply(403, "Session expired. Please login again.")
    return code, CUSTOMERS[code], sid


def date_range(f, t, fmts=(DMY, YMD)):
    a, z = pdate(f, fmts), pdate(t, fmts)
    if a is None or z is None or a > z:
        bad("Invalid date range")
    return a, z


def within(rows, a, z):
    return sorted((r for r in rows or [] if a <= day(r["day"]) <= z), key=lambda r: r["day"])


# ---- login, OTP, PIN, employees, logout -------------------------------------------------------

def open_session(code, emp=None):
    if emp is None and not CUSTOMERS[code].get("allowMultipleAccess"):
        for sid in [s for s, v in SESSIONS.items() if v == (code, None)]:
            del SESSIONS[sid]
    sid = str(uuid.uuid4())
    SESSIONS[sid] = (code, emp)
    return sid


def login_reply(code, sid):
    c = CUSTOMERS[code]
    msg = {t: (c.get("message", "") if c["type"] == t else "") for t in "RTD"}
    return {"uuid": sid, "customerName": c["name"], "mobileNo": c["mobileNo"], "custType": c["type"],
            "sapCustomerNo": code, "msgRetail": msg["R"], "msgTransporter": msg["T"], "msgDirectSales": msg["D"]}


def login_state(code, **extra):
    c = CUSTOMERS[code]
    r = {"custType": c["type"], "isAllowMultipleAccess": c.get("allowMultipleAccess", False),
         "isLoggedOut": (code, None) not in SESSIONS.values(), "otpOnLogout": c.get("otpOnLogout", False),
         "isOtpSent": False, "isPinCreated": bool(c.get("pin")), "isPinReqd": c.get("pinReqd", True),
         "isValidUser": True, "errorMessage": "", "mobileNo": c["mobileNo"], "updateUrl": ""}
    r.update(extra)
    return r


def new_otp(code):
    otp = "%04d" % random.randrange(10000)
    OTPS[code] = {"otp": otp, "verified": False}
    sms(CUSTOMERS[code]["mobileNo"], DATA["smsOtpText"].format(otp=otp))


def verify_user(b, q):
    code = b.get("customerNo")
    if code not in CUSTOMERS or CUSTOMERS[code]["password"] != b.get("password"):
        return {"isValidUser": False, "isOtpSent": False, "errorMessage": "Invalid Customer Code/ Password"}
    new_otp(code)
    return login_state(code, isOtpSent=True)


def chk_logged_out(b, q):
    try:
        version = int(b.get("version") or 0)
    except ValueError:
        version = 0
    update = {}
    if version < DATA["minVersion"]:
        update = {"errorMessage": DATA["updateMessage"], "updateUrl": DATA["updateUrl"]}
    if b.get("customerNo") not in CUSTOMERS:
        return dict({"isValidUser": False, "isLoggedOut": True, "errorMessage": ""}, **update)
    return login_state(b["customerNo"], **update)


def verify_otp(b, q):
    code, o = q.get("customer_code"), OTPS.get(q.get("customer_code"))
    ok = bool(o) and o["otp"] == q.get("otp") and CUSTOMERS[code]["mobileNo"] == q.get("mobile_no")
    if ok:
        o["verified"] = True
    return ok


def resend_otp(b, q):
    code = q.get("customer_code")
    if code not in CUSTOMERS or CUSTOMERS[code]["mobileNo"] != q.get("mobile_no"):
        bad("Invalid Customer Code/ Mobile No.")
    new_otp(code)
    return Text("OTP sent to %s" % mask(CUSTOMERS[code]["mobileNo"]))


def valid_pin(pin):
    return isinstance(pin, str) and len(pin) == 4 and pin.isdigit()


def create_pin(b, q):
    u = b.get("user") or {}
    code, o = u.get("customerNo"), OTPS.get(u.get("customerNo"))
    if code not in CUSTOMERS or not o or not o["verified"] or o["otp"] != b.get("otp"):
        bad("OTP not verified. Please login again.")
    if not valid_pin(u.get("pin")):
        bad("PIN must be 4 digits")
    CUSTOMERS[code]["pin"], CUSTOMERS[code]["pushToken"] = u["pin"], u.get("id1")
    del OTPS[code]
    return login_reply(code, open_session(code))


def verify_pin(b, q):
    code = b.get("customerNo")
    if code not in CUSTOMERS or not CUSTOMERS[code].get("pin"):
        bad("PIN not created. Please login with your password.")
    if b.get("pin") != CUSTOMERS[code]["pin"]:
        bad("Invalid PIN")
    CUSTOMERS[code]["pushToken"] = b.get("id1")
    return login_reply(code, open_session(code))


def verify_fingerprint(b, q):
    code, c, sid = session_user(b)
    return login_reply(code, open_session(code))


def forgot_pin(b, q):
    code = b.get("customerNo")
    if code not in CUSTOMERS or CUSTOMERS[code]["password"] != b.get("password"):
        bad("Invalid Credentials")
    c = CUSTOMERS[code]
    c["pin"] = "%04d" % random.randrange(10000)
    sms(c["mobileNo"], DATA["smsPinText"].format(pin=c["pin"]))
    notice(c, "Your PIN was reset.")
    return Text("A new PIN has been sent by SMS to your registered mobile number %s." % mask(c["mobileNo"]))


def change_pin(b, q):
    code, c, sid = session_user(b)
    old, new = q.get("oldPin"), q.get("newPin")
    if old != c.get("pin"):
        bad("Old PIN is incorrect")
    if not valid_pin(new) or new == old:
        bad("New PIN must be 4 digits and differ from the old PIN")
    c["pin"] = new
    notice(c, "Your PIN was changed.")
    return Text("PIN changed successfully")


def verify_employee(b, q):
    e = EMPLOYEES.get(b.get("customerNo"))
    ok = bool(e) and e["password"] == b.get("password")
    return {"isValidEmp": ok, "empRole": e["role"] if ok else "", "mappedCustomer": e["mappedCustomer"] if ok else ""}


def employee_access(b, q):
    u = b.get("user") or {}
    e, code = EMPLOYEES.get(u.get("customerNo")), b.get("mappedCustomer")
    if not e or e["password"] != u.get("password"):
        bad("Invalid Employee No./ Password")
    if code not in CUSTOMERS:
        bad("Invalid Customer Code")
    if e["role"] != "A" and code != e["mappedCustomer"]:
        bad("Customer %s is not mapped to you" % code)
    c = CUSTOMERS[code]
    return {"uuid": open_session(code, u["customerNo"]), "customerName": c["name"],
            "mobileNo": c["mobileNo"], "custType": c["type"]}


def logout(b, q):
    code, c, sid = session_user(b)
    del SESSIONS[sid]
    return Text("Logged out")


# ---- common -----------------------------------------------------------------------------------

def profile(b, q):
    code, c, sid = session_user(b)
    return dict(c["profile"], customerName=c["name"], mobileNo=c["mobileNo"])


def notifications(b, q):
    code, c, sid = session_user(b)
    rows = sorted(reversed(c.get("notices", [])), key=lambda n: -n[0])
    return ["%s: %s" % (fmt(day(d)), text) for d, text in rows]


def post_feedback(b, q):
    code, c, sid = session_user(b)
    f = b.get("feedback") or {}
    rating = number(f.get("rating")) or 0
    if not 0 < rating <= 5:
        bad("Please give a rating")
    if rating <= 3 and not (f.get("appFeedback") or "").strip():
        bad("Please provide suggestions")
    FEEDBACK.append(dict(f, customerCode=code, createdOn=datetime.now().strftime(DMY + " %H:%M")))
    notice(c, "Thank you for your feedback (rating %s)." % f.get("rating"))
    return Text("Thank you for the feedback")


def encrypted_cust(b, q):
    code, c, sid = session_user(b)
    return {"encryptedCode": base64.urlsafe_b64encode(code.encode()).decode().rstrip("=")}


def account_balance(b, q):
    code, c, sid = session_user(b)
    now = datetime.now().strftime(DMY + " %H:%M")
    return "###".join("%s~~%s~~%s" % (kind, bal, now) for kind, bal in c.get("accounts", []))


# ---- retail -----------------------------------------------------------------------------------

def invoice_row(code, i):
    return {"customerCode": code, "invoiceDate": fmt(day(i["day"])), "invoiceNo": i["no"], "invoiceQuantity": i["qty"],
            "product": i["product"], "supplyLoc": i["loc"], "totalAmt": money(i["qty"] * i["price"]),
            "unit": i["unit"], "unitPrice": i["price"]}


def invoices(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    return [invoice_row(code, i) for i in within(c.get("invoices"), a, z)]


def transactions(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    rows = [(i["day"], {"invoiceNo": i["no"], "supplyLoc": i["loc"], "debitAmount": money(i["qty"] * i["price"]),
                        "creditAmount": "0.00", "chequeNo": ""}) for i in within(c.get("invoices"), a, z)]
    rows += [(r["day"], {"invoiceNo": r["no"], "supplyLoc": r["loc"], "debitAmount": "0.00",
                         "creditAmount": money(r["amount"]), "chequeNo": r["cheque"]}) for r in within(c.get("receipts"), a, z)]
    return [dict(t, invoiceDate=fmt(day(d)), customerCode=code) for d, t in sorted(rows, key=lambda r: r[0])]


def rsp(b, q):
    code, c, sid = session_user(b)
    f, t = b.get("fromDate"), b.get("toDate")
    reply = {"success": "false", "error": "", "noofrecords": 0, "fromdate": f, "todate": t, "rates": []}
    a, z = pdate(f), pdate(t)
    if a is None or z is None or a > z:
        return dict(reply, error="Invalid date range")
    revisions = sorted(c.get("rsp", []))
    for d in range(max(offset(a), revisions[0][0]) if revisions else 1, min(offset(z), 0) + 1):
        r = [x for x in revisions if x[0] <= d][-1]
        reply["rates"].append({"effdate": fmt(day(d)), "ms_rate": r[1], "hsd_rate": r[2], "power_rate": r[3],
                               "turbo_rate": r[4], "custCode": code, "sbu": "Retail",
                               "pricerevisedflag": "Y" if r[0] == d else "N"})
    if not reply["rates"]:
        return dict(reply, error="No RSP found from %s to %s" % (f, t))
    return dict(reply, success="true", noofrecords=len(reply["rates"]))


def build_stock():
    stock = {}
    for code, c in CUSTOMERS.items():
        if c.get("stock"):
            stock[code] = {p: {"capacity": cap, "rows": {-i: [base + ((i * 37) % 11 - 5) * 100, sale + ((i * 53) % 7 - 3) * 50]
                                                        for i in range(1, 46)}}
                           for p, (cap, base, sale) in c["stock"].items()}
    return stock


STOCK = build_stock()


def stock_data(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(b.get("fromDate"), b.get("toDate"), (YMD, DMY))
    out = {}
    for p in PRODUCTS:
        tank = STOCK.get(code, {}).get(p)
        out[p + "StockHistory"] = [] if not tank else [
            {"stockDate": fmt(day(d)), "stock": num(s), "sale": num(sale), "ullage": num(tank["capacity"] - s),
             "tankcapacity": num(tank["capacity"])}
            for d, (s, sale) in sorted(tank["rows"].items()) if a <= day(d) <= z]
    return out


def update_stock(b, q):
    code, c, sid = session_user(b)
    history, tanks, done = b.get("stockHistory"), STOCK.get(code), []
    if not tanks:
        bad("No tanks are registered for this outlet")
    if not isinstance(history, dict):
        bad("Stock details are missing")
    for p in PRODUCTS:
        for s in history.get(p + "StockHistory") or []:
            if str(s.get("stock") or "").strip() == "" and str(s.get("sale") or "").strip() == "":
                continue
            d = pdate(s.get("stockDate"), (YMD, DMY))
            if d is None or d > date.today():
                bad("Invalid stock date for %s" % p.upper())
            stock, sale = number(s.get("stock")), number(s.get("sale"))
            if stock is None or sale is None:
                bad("Enter stock and sale of %s as numbers" % p.upper())
            if stock < 0 or sale < 0 or stock > tanks[p]["capacity"]:
                bad("Stock of %s must be between 0 and the tank capacity %s" % (p.upper(), num(tanks[p]["capacity"])))
            done.append((p, offset(d), stock, sale))
    if not done:
        bad("Please enter stock and sale")
    for p, d, stock, sale in done:
        tanks[p]["rows"][d] = [stock, sale]
    return Text("Stock updated for %s" % ", ".join(sorted({fmt(day(d)) for p, d, s, x in done})))


def last3(rows):
    """The dashboard covers the last 3 days (today and the two before)."""
    return [r for r in rows if r[1] >= -2]


def lpg_info(b, q):
    code, c, sid = session_user(b)
    lpg = c.get("lpg") or {}
    return [{"customerCode": code, "customerType": c["type"], "items": list(lpg),
             "mapLpgInfo": {k: round(sum(float(r[2]) for r in last3(rows)), 2) for k, rows in lpg.items()}}] if lpg else []


def lpg_breakup(b, q):
    code, c, sid = session_user(b)
    rows = (c.get("lpg") or {}).get(b.get("type"))
    if rows is None:
        bad("No details for %s" % b.get("type"))
    return {"items": ["Document No", "Date", "Amount"], "mapLpgInfo": [[r[0], fmt(day(r[1])), r[2]] for r in last3(rows)]}


def indent_setup(c):
    return c.get("indent") or bad("Indent placement is not available for this customer")


def indent_details(b, q):
    code, c, sid = session_user(b)
    i = indent_setup(c)
    return {"locnCode": i["locnCode"], "dealerName": c["name"], "primeMobileNo": c["mobileNo"], "customerType": c["type"],
            "message": i["message"], "note": i["note"], "countSecondaryMobileNos": len(i["secondaryMobile"]),
            "secondaryMobile": i["secondaryMobile"], "salesArea": i["salesArea"],
            "countProductsEligible": len(i["products"]), "lstProductsEligible": i["products"],
            "indentThroughTT": i["indentThroughTT"]}


def next_indent_no():
    return str(max(int(x["no"]) for c in CUSTOMERS.values() for x in c.get("indents", [])) + 1)


def save_indent(b, q):
    code, c, sid = session_user(b)
    i, d = indent_setup(c), b.get("indentDetails") or {}
    qty = d.get("hshmapIndents") or {}
    if not qty:
        bad("Please enter the quantity of at least one product")
    for p, v in qty.items():
        if p not in i["products"]:
            bad("%s is not eligible for indent" % p)
        if (number(v) or 0) <= 0:
            bad("Invalid quantity for %s" % p)
    reqd = pdate(d.get("productReqdDate"), (DMY,))
    if reqd is None or not date.today() <= reqd <= date.today() + timedelta(days=45):
        bad("Please select a required date within 45 days from today")
    if d.get("salesArea") not in i["salesArea"]:
        bad("Please select the sales area")
    no, now = next_indent_no(), datetime.now()
    c["indents"].append({"no": no, "state": "pending", "day": offset(now.date()), "reqd": offset(reqd), "loc": i["locnCode"],
                         "qty": [str(qty.get(p, "0")) for p in i["products"]]})
    c.setdefault("tracking", []).append({"indentNo": no, "loadNo": "", "vehicle": "", "events": [["100", offset(now.date()), now.strftime("%H:%M")]],
                                         "src": ["19.0330", "73.0297"], "dest": ["19.2183", "72.9781"]})
    notice(c, "Indent No. %s placed for %s." % (no, fmt(reqd)))
    return Text("Indent No. %s placed successfully for %s" % (no, fmt(reqd)))


def indent_status(b, q):
    code, c, sid = session_user(b)
    out = {"eligibleProducts": (c.get("indent") or {}).get("products", []),
           "pendingIndents": [], "executedIndents": [], "cancelledIndents": []}
    for x in c.get("indents", []):
        row = {"indentNo": x["no"], "location": x["loc"], "productQty": x["qty"]}
        if x["state"] == "pending":
            out["pendingIndents"].append(dict(row, indentDate=fmt(day(x["day"])), prodReqdDate=fmt(day(x["reqd"]))))
        elif x["state"] == "executed":
            out["executedIndents"].append(dict(row, truckRegNo=x["truck"], prodReqdDate=fmt(day(x["reqd"]))))
        else:
            out["cancelledIndents"].append(dict(row, indentDate=fmt(day(x["day"])), remarks=x["remarks"]))
    return out


def cancel_indent(b, q):
    code, c, sid = session_user(b)
    no = (b.get("indentCancel") or {}).get("indentNo")
    x = next((x for x in c.get("indents", []) if x["no"] == no), None)
    if not x or x["state"] != "pending":
        bad("Indent No. %s is not pending and cannot be cancelled" % no)
    x.update(state="cancelled", remarks="Cancelled by customer on %s" % fmt(date.today()))
    c["tracking"] = [t for t in c.get("tracking", []) if t["indentNo"] != no]
    notice(c, "Indent No. %s cancelled." % no)
    return Text("Indent No. %s cancelled successfully" % no)


def find_load(c, load_no, locn):
    d = next((d for d in c.get("deliveries", []) if d["loadNo"] == load_no and d["loc"] == locn), None)
    return d or bad("Load No. %s from %s not found" % (load_no, locn))


def deliveries(b, q):
    code, c, sid = session_user(b)
    out = []
    for d in c.get("deliveries", []):
        done = d.get("confirmed")
        out.append({"customerCode": code, "customerName": c["name"], "invoiceNo": d["invoiceNo"], "itemNo": d["items"][0][0],
                    "loadDate": fmt(day(d["day"])), "loadNo": d["loadNo"], "originLocation": d["loc"],
                    "loadStatus": "Confirmed on %s %s" % (fmt(day(done[0])), done[1]) if done else "Pending Confirmation",
                    "prodDesc": ", ".join(i[1] for i in d["items"]), "shipmentVolume": sum(i[2] for i in d["items"]),
                    "shortage": num(sum(float(s or 0) for s in d["shortages"])) if done else "",
                    "transporterName": d["transporter"], "vehicleId": d["vehicle"]})
    return out


def delivery_details(b, q):
    code, c, sid = session_user(b)
    d = find_load(c, b.get("loadNo"), b.get("locnCode"))
    return [{"loadNo": d["loadNo"], "vehicleId": d["vehicle"], "itemNo": i[0], "shipmentVolume": i[2], "prodDesc": i[1]}
            for i in d["items"]]


def confirm_delivery(b, q):
    code, c, sid = session_user(b)
    ld = b.get("loadDetail") or {}
    d = find_load(c, ld.get("loadNo"), ld.get("originLocation"))
    if d.get("confirmed"):
        bad("Delivery of Load No. %s is already confirmed" % d["loadNo"])
    when = pdate(ld.get("deliveryDate"), (DMONY, DMY))
    if when is None or not day(d["day"]) <= when <= date.today():
        bad("Delivery date must be between the load date and today")
    hours, mins = number(ld.get("hours")), number(ld.get("mins"))
    if hours is None or mins is None or not (0 <= hours < 24 and 0 <= mins < 60) or hours % 1 or mins % 1:
        bad("Please select the delivery time")
    items, shortages = {i[0]: i for i in d["items"]}, {}
    for pc, s in zip(ld.get("productCodes") or [], ld.get("shortages") or []):
        if pc not in items:
            bad("Item %s is not part of Load No. %s" % (pc, d["loadNo"]))
        shortages[pc] = number(s or 0)
        if shortages[pc] is None or not 0 <= shortages[pc] <= items[pc][2]:
            bad("Invalid shortage for %s" % items[pc][1])
    d["confirmed"] = [offset(when), "%02d:%02d" % (int(hours), int(mins))]
    d["shortages"] = [num(shortages.get(i[0], 0)) for i in d["items"]]
    notice(c, "Delivery of Load No. %s confirmed." % d["loadNo"])
    return Text("Delivery of Load No. %s confirmed successfully" % d["loadNo"])


# ---- delivery tracking and transporter --------------------------------------------------------

def event(t, e, sold_to):
    code, d, hm = e
    return {"displayFlag": "Y", "eventDate": "%s %s" % (fmt(day(d)), hm), "eventDesc": dict(STATUS)[code],
            "eventStatus": code, "indentNo": t["indentNo"], "loadNo": t.get("loadNo", ""), "soldToCustomer": sold_to,
            "vehicleId": t.get("vehicle", "") if int(code) >= 200 else ""}


def tracker(t, sold_to):
    events = [event(t, e, sold_to) for e in (t or {}).get("events", [])]
    pod = next((e["eventDate"] for e in events if e["eventStatus"] == "290"), "")
    dispatched = any(e["eventStatus"] == "250" for e in events)
    return {"allStatusCodes": [s[0] for s in STATUS], "allStatusDesc": [s[1] for s in STATUS], "indentStatus": events,
            "podDate": pod, "trackingAvl": "Y" if dispatched and not pod else "N",
            "sourceLat": (t or {}).get("src", ["", ""])[0], "sourceLng": (t or {}).get("src", ["", ""])[1],
            "destLat": (t or {}).get("dest", ["", ""])[0], "destLng": (t or {}).get("dest", ["", ""])[1]}


def list_indents(b, q):
    code, c, sid = session_user(b)
    return [event(t, t["events"][-1], code) for t in c.get("tracking", [])]


def indent_tracking(b, q):
    code, c, sid = session_user(b)
    no = unquote_plus(b.get("indentNo") or "").strip()
    t = next((t for t in c.get("tracking", []) if t["indentNo"] == no), None)
    return tracker(t or bad("Indent %s not found" % no), code)


def trucks(c):
    return c.get("trucks", [])


def tank_trucks(b, q):
    code, c, sid = session_user(b)
    return [{"customerCode": code, "truckNo": t["truckNo"], "capacity": t["capacity"], "noOfCompartments": t["compartments"]}
            for t in trucks(c)]


def truck_licences(b, q):
    code, c, sid = session_user(b)
    return [{"customerCode": code, "license": t["licence"], "truckNo": t["truckNo"], "validFrom": fmt(day(t["from"])),
             "validTo": fmt(day(t["to"]))} for t in trucks(c)]


def truck_tracking(b, q):
    code, c, sid = session_user(b)
    no = unquote_plus(b.get("truckNo") or "").strip()
    t = next((t for t in trucks(c) if t["truckNo"] == no), None) or bad("Truck %s is not registered with you" % no)
    trip = t.get("trip")
    return tracker(trip and dict(trip, vehicle=no), (trip or {}).get("customer", ""))


def tds(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(q.get("fromDate"), q.get("toDate"))
    out = []
    for months, amount, locn in sorted(c.get("tds", [])):
        y, m = divmod(TODAY.year * 12 + TODAY.month - 1 + months, 12)
        start = date(y, m + 1, 1)
        end = date(y + (m == 11), (m + 1) % 12 + 1, 1) - timedelta(days=1)
        if start <= z and end >= a:
            out.append({"amount": amount, "customerCode": code, "month": fmt(start, "%b-%Y"), "paymentLocation": locn})
    return out


# ---- direct sales -----------------------------------------------------------------------------

def ds_setup(c):
    return c.get("ds") or bad("Direct sales details are not available for this customer")


def ds_products(ds, cat):
    if cat == "ALL":
        return dict(ALL="All Products", **{k: v for p in ds["products"].values() for k, v in p.items()})
    if cat not in ds["products"]:
        bad("Unknown product category %s" % cat)
    return dict(ALL="All Products", **ds["products"][cat])


def ds_invoice(b, q):
    code, c, sid = session_user(b)
    ds = ds_setup(c)
    return {"curType": ds["curType"], "custType": ds["custType"], "mapPdtCat": dict(ALL="All Categories", **ds["categories"]),
            "mapPdt": ds_products(ds, "ALL"), "mapBranch": dict(ALL="All Branches", **ds["branches"]),
            "mapShipTo": dict(ALL="All Ship-to Parties", **ds["shipTo"]), "mapItems": {}}


def ds_invoice_products(b, q):
    code, c, sid = session_user(b)
    return {"mapPdt": ds_products(ds_setup(c), b.get("productId"))}


def ds_invoice_lines(b, q):
    code, c, sid = session_user(b)
    ds = ds_setup(c)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    pick = lambda value, chosen: chosen in (None, "", "ALL") or value == chosen
    names = {k: v for p in ds["products"].values() for k, v in p.items()}
    return [{"invoiceDate": fmt(day(i["day"])), "invoiceDetails": i["no"], "invoiceQty": num(i["qty"]), "invunit": i["unit"],
             "itemDesc": names[i["pdt"]], "itemNo": i["item"], "salesOrderDetails": i["so"], "shippedQty": num(i["qty"]),
             "shippingLoc": ds["shipTo"][i["shipTo"]], "totalPrice": money(i["qty"] * i["price"]), "unit": i["unit"],
             "unitPrice": money(i["price"]), "vehicleNo": i["vehicle"]}
            for i in within(ds["invoices"], a, z) if pick(i["cat"], b.get("pdtCat")) and pick(i["pdt"], b.get("pdt"))
            and pick(i["branch"], b.get("branch")) and pick(i["shipTo"], b.get("shipTo"))]


def ds_gst_keys(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    return list(dict.fromkeys(i["no"] for i in within(ds_setup(c)["invoices"], a, z)))


def pdf(lines):
    """A minimal one-page A4 PDF showing the lines in Helvetica."""
    esc = lambda s: s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    text = "BT /F1 11 Tf 50 800 Td 15 TL " + " ".join("(%s) Tj T*" % esc(s) for s in lines) + " ET"
    stream = text.encode("latin-1", "replace")
    objects = [b"<< /Type /Catalog /Pages 2 0 R >>", b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
               b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
               b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream"]
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for n, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % n + body + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1) + b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return bytes(out)


def ds_invoice_pdf(b, q):
    code, c, sid = session_user(b)
    ds = ds_setup(c)
    lines = [i for i in ds["invoices"] if i["no"] == b.get("invoiceKey")]
    if not lines:
        bad("Invoice %s not found" % b.get("invoiceKey"))
    names = {k: v for p in ds["products"].values() for k, v in p.items()}
    first = lines[0]
    text = ["TAX INVOICE", "", "Invoice No: %s    Date: %s" % (first["no"], fmt(day(first["day"]))),
            "Sales Order: %s    Vehicle: %s" % (first["so"], first["vehicle"]),
            "Customer: %s (%s)" % (c["name"], code), "Ship to: %s" % ds["shipTo"][first["shipTo"]],
            "Branch: %s" % ds["branches"][first["branch"]], ""]
    text += ["%s  %-20s %10s %-3s x %10s = %12s" % (i["item"], names[i["pdt"]], num(i["qty"]), i["unit"], money(i["price"]),
                                                   money(i["qty"] * i["price"])) for i in lines]
    text += ["", "Total (%s): %s" % (ds["curType"], money(sum(i["qty"] * i["price"] for i in lines)))]
    return pdf(text)


def ds_account(b, q):
    code, c, sid = session_user(b)
    ds = ds_setup(c)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    rows = {}
    for i in within(ds["invoices"], a, z):
        r = rows.setdefault(i["no"], {"day": i["day"], "bankName": "", "chequeNo": "", "crAmount": "0.00", "drAmount": 0.0,
                                      "invoiceRefNo": i["no"], "location": ds["branches"][i["branch"]], "salesOrderRefNo": i["so"]})
        r["drAmount"] += i["qty"] * i["price"]
    out = [dict(r, drAmount=money(r["drAmount"])) for r in rows.values()]
    out += [{"day": p["day"], "bankName": p["bank"], "chequeNo": p["chequeNo"], "crAmount": money(p["amount"]), "drAmount": "0.00",
             "invoiceRefNo": p["receipt"], "location": p["loc"], "salesOrderRefNo": ""} for p in within(ds["payments"], a, z)]
    return [dict(r, invoiceDate=fmt(day(r.pop("day")))) for r in sorted(out, key=lambda r: r["day"])]


def ds_payments(b, q):
    code, c, sid = session_user(b)
    a, z = date_range(b.get("fromDate"), b.get("toDate"))
    return [{"amount": money(p["amount"]), "bankName": p["bank"], "chequeDate": fmt(day(p["day"])), "chequeNo": p["chequeNo"],
             "location": p["loc"], "paymentRefNo": p["ref"], "recieptNo": p["receipt"], "remarks": p["remarks"]}
            for p in within(ds_setup(c)["payments"], a, z)]


ROUTES = {
    "RetailLogin/verifyUser": ("POST", verify_user), "RetailLogin/chkIsLoggedOut": ("POST", chk_logged_out),
    "RetailLogin/verifyOTP": ("GET", verify_otp), "RetailLogin/resendOtp": ("GET", resend_otp),
    "RetailLogin/createPin": ("POST", create_pin), "RetailLogin/verifyPin": ("POST", verify_pin),
    "RetailLogin/verifyFingerprint": ("POST", verify_fingerprint),
    "authPin/forgotPin": ("POST", forgot_pin), "authPin/changePin": ("POST", change_pin),
    "EmployeeLogin/verifyEmployee": ("POST", verify_employee), "EmployeeLogin/generateAccessForEmp": ("POST", employee_access),
    "Logout/logoutUser": ("POST", logout),
    "CustomerProfile/getProfile": ("POST", profile), "Notification/getNotification": ("POST", notifications),
    "feedback/postFeedback": ("POST", post_feedback), "Config/getEncrytedCust": ("POST", encrypted_cust),
    "AcBal/getAcBal": ("POST", account_balance),
    "invoice/getInvoiceDetails": ("POST", invoices), "transaction/getTransactionDetails": ("POST", transactions),
    "Rsp/getRsp": ("POST", rsp), "Stock/getStockData": ("POST", stock_data), "Stock/updateStock": ("POST", update_stock),
    "LPGInfo/getLPGInfo": ("POST", lpg_info), "LPGInfo/getLPGBreakup": ("POST", lpg_breakup),
    "indent/getIndentDetails": ("POST", indent_details), "indent/saveIndent": ("POST", save_indent),
    "IndentStatus/getIndentStatus": ("POST", indent_status), "listIndentCancel/cancelIndent": ("POST", cancel_indent),
    "deliveryConfirmation/lstCustomerDeliveries": ("POST", deliveries),
    "deliveryConfirmation/getDeliveryDetails": ("POST", delivery_details),
    "deliveryConfirmation/confirmDelivery": ("POST", confirm_delivery),
    "RetailDeliveryStatus/lstIndents": ("POST", list_indents), "RetailDeliveryStatus/getStatus": ("POST", indent_tracking),
    "RetailDeliveryStatus/getTransDeliveryStatus": ("POST", truck_tracking),
    "TransTankTruck/getTankTruckDet": ("POST", tank_trucks),
    "TransTankTruckLicense/getTankTruckLicenseDet": ("POST", truck_licences), "TransTDS/getTDS": ("POST", tds),
    "DS/DSInvoice": ("POST", ds_invoice), "DS/DSInvoicePdt": ("POST", ds_invoice_products),
    "DS/DSGetInvoiceDetNew": ("POST", ds_invoice_lines), "DSInvoice/DSListInvoicePDF": ("POST", ds_gst_keys),
    "DSInvoice/DownloadInvoicePDF": ("POST", ds_invoice_pdf), "DSAcc/DSAccDetails": ("POST", ds_account),
    "DSPayment/DSPaymentDetails": ("POST", ds_payments),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)[:size]
                if not size:
                    return raw
                raw += chunk
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_call(self, method):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path[len(PREFIX):]) if url.path.startswith(PREFIX) else None
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            if route is None:
                raise Reply(404, "Not found")
            if route[0] != method:
                raise Reply(405, "Method not allowed")
            raw = self.read_body()
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                bad("Invalid request")
            if not isinstance(body, dict):
                bad("Invalid request")
            with LOCK:
                code, out = 200, route[1](body, query)
        except Reply as e:
            code, out = e.code, Text(e.body)
        except Exception as e:  # a fault of this stand-in: report it instead of dropping the call
            traceback.print_exc()
            code, out = 500, Text("Server error: %r" % e)
        if isinstance(out, bytes):
            data, kind = out, "application/pdf"
        elif isinstance(out, Text):
            data, kind = out.encode("utf-8"), "text/plain; charset=utf-8"
        else:
            data, kind = json.dumps(out).encode("ascii"), "application/json"
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        if isinstance(out, bytes):
            self.send_header("Content-Disposition", 'attachment; filename="invoice.pdf"')
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingHTTPServer):
    request_queue_size = 64


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    server = Server(("localhost", port), Handler)
    print("listening on %d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
