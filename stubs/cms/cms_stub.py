#!/usr/bin/env python3
"""Stand-in for the customer's CMS web service (commonwebservice.asmx), its own process.

Answers the app's POSTs to /commonwebservice.asmx/<Method> with {"d": "<JSON text>"}, computed
from the request and content.json beside this file; serves the pictures the content names from
images/ by GET. Listens on 127.0.0.1, http on $CMS_HTTP_PORT (80) and https on $CMS_HTTPS_PORT
(443) with the certificate and key in $CMS_CERT (target/cms-stub.pem, made by run.sh).
Rules: a custid other than the content's fails; a known userId (> 0) is a logged-in user, who
also gets the private menus, their details and the private notifications; an appVersion older
than the content's latestVersion gets isUpdateType 1, a newer one is not approved yet
(isappApproved "0"); deleted notifications are kept per deviceToken, in memory.
Python 3 standard library only.
"""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "content.json"), encoding="utf-8") as f:
    CONTENT = json.load(f)
MENU_KEYS = ("Id", "Menus", "Rank", "TemplateType", "subsectionsorting")
NOTIF_KEYS = ("id", "isPrivate", "parentMenuDtlsId", "recordid", "value", "createDate", "menuId")
deleted = {}  # deviceToken -> ids of the notifications deleted for that device
lock = threading.Lock()


def number(value):
    try:
        return int(str(value).strip())
    except ValueError:
        return 0


def version(text):
    """"1.0.2" -> [1, 0, 2], trailing zeros dropped so that "1" equals "1.0"."""
    parts = [number(p) for p in str(text).split(".")]
    while len(parts) > 1 and parts[-1] == 0:
        parts.pop()
    return parts


def user_by_id(req):
    return next((u for u in CONTENT["users"] if u["userId"] == number(req.get("userId", 0))), None)


def user_by_email(email):
    email = str(email).strip().lower()
    return next((u for u in CONTENT["users"] if u["email"].lower() == email), None)


def check_app_version(req):
    app, user = CONTENT["app"], user_by_id(req)
    user_date = user["userMenulastUpdateDate"] if user else ""
    asked, latest = version(req.get("appVersion", "")), version(app["latestVersion"])
    if asked < latest:
        update = 1
    elif req.get("VersionDate", "") != app["apiChangeDateTime"] or req.get("userMenulastUpdateDate", "") != user_date:
        update = 2
    else:
        update = 0
    return "success", {
        "havePrivateMenu": any(m["isPrivate"] for m in CONTENT["menus"]),
        "isUserMenulastUpdateDate": user_date,
        "loginScreenLogo": app["loginScreenLogo"],
        "Url": app["updateUrl"],
        "isappApproved": "0" if asked > latest else "1",
        "MaintenanceMsg": app["maintenanceMsg"],
        "isApiChangeDateTime": app["apiChangeDateTime"],
        "isUpdateType": update,
        "Message": app["updateMessage"] if update == 1 else "",
    }


def get_all_details(req):
    logged_in = user_by_id(req) is not None
    menus = [m for m in CONTENT["menus"] if logged_in or not m["isPrivate"]]
    hidden = {m["Id"] for m in CONTENT["menus"]} - {m["Id"] for m in menus}
    return "success", {
        "Homepage": CONTENT["homepage"],
        "Menu": [{k: m[k] for k in MENU_KEYS} for m in menus],
        "Menudetails": [d for d in CONTENT["menuDetails"] if d["MenuId"] not in hidden],
    }


def login_user(req):
    user = user_by_email(req.get("emailId", ""))
    if user is None or user["password"] != req.get("password"):
        return "fail", "Invalid email or password."
    return "success", {"userDetails": {"userId": user["userId"],
                                       "userMenulastUpdateDate": user["userMenulastUpdateDate"]}}


def forgot_password(req):
    email = str(req.get("email", "")).strip()
    if user_by_email(email) is None:
        return "fail", "No account is registered with " + email + "."
    return "success", "Password reset instructions have been sent to " + email + "."


def logout_user(req):
    if user_by_id(req) is None:
        return "fail", "Unknown user."
    return "success", "You have been logged out."


def notifications_for(req):
    """The notifications this device has not deleted; private ones only for a logged-in user."""
    logged_in = user_by_id(req) is not None
    gone = deleted.get(str(req.get("deviceToken", "")), set())
    return [n for n in CONTENT["notifications"]
            if n["id"] not in gone and (logged_in or not n["isPrivate"])]


def get_notification_list(req):
    if not str(req.get("deviceToken", "")):
        return "fail", "deviceToken is required."
    with lock:
        found = notifications_for(req)
    return "success", {"notificationList": [{k: n[k] for k in NOTIF_KEYS} for n in found]}


def delete_notification(req):
    token = str(req.get("deviceToken", ""))
    if not token:
        return "fail", "deviceToken is required."
    with lock:
        found = notifications_for(req)
        deleted.setdefault(token, set()).update(n["id"] for n in found)
    return "success", str(len(found)) + " notifications deleted."


METHODS = {
    "CheckAppVersion_Version1": check_app_version,
    "getAllDetails_Version2": get_all_details,
    "loginUser": login_user,
    "forgotPassword": forgot_password,
    "logoutUser": logout_user,
    "getNotificationList_Version1": get_notification_list,
    "deleteNotification_Version1": delete_notification,
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind="application/json; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply_json(self, code, obj):
        self.reply(code, json.dumps(obj).encode("utf-8"))

    def do_POST(self):
        prefix, _, name = self.path.partition("/commonwebservice.asmx/")
        method = METHODS.get(name) if prefix == "" else None
        if method is None:
            return self.reply_json(404, {"Message": "Unknown web method " + name + "."})
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            if not isinstance(req, dict):
                raise ValueError("not an object")
        except ValueError as e:
            return self.reply_json(400, {"Message": "Invalid JSON: " + str(e)})
        if str(req.get("custid", "")).strip() != str(CONTENT["customerId"]):
            status, result = "fail", "Invalid customer id."
        else:
            status, result = method(req)
        self.reply_json(200, {"d": json.dumps({"status": status, "result": result})})

    def do_GET(self):
        name = self.path.split("?")[0]
        file = os.path.join(HERE, "images", os.path.basename(name))
        if not name.startswith("/images/") or not os.path.isfile(file):
            return self.reply_json(404, {"Message": "Not found."})
        with open(file, "rb") as f:
            self.reply(200, f.read(), "image/png")


class TlsServer(ThreadingHTTPServer):
    """Does the TLS handshake in the request's own thread, so a silent client blocks no other."""

    def __init__(self, address, context):
        super().__init__(address, Handler)
        self.context = context

    def finish_request(self, request, client_address):
        super().finish_request(self.context.wrap_socket(request, server_side=True), client_address)

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], OSError):  # OSError: a client gone in the handshake
            super().handle_error(request, client_address)


def main():
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.environ.get("CMS_CERT", os.path.join(HERE, "..", "..", "target", "cms-stub.pem")))
    servers = [ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("CMS_HTTP_PORT", 80))), Handler),
               TlsServer(("127.0.0.1", int(os.environ.get("CMS_HTTPS_PORT", 443))), context)]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("CMS stand-in on", [s.server_address for s in servers], flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
