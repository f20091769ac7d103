-- The chat server for the app here: Debian's prosody, serving the names the app uses. The app opens its stream to
-- chat.host.example (the host it connects to) while every JID it writes is <name>@im.example: the first name is
-- served as the second. Started by stubs/prosody/start.sh, which sets PROSODY_DIR and makes the certificate.
local encodings = require "util.encodings"
local nameprep = encodings.stringprep.nameprep
encodings.stringprep.nameprep = function(s, ...)
	local host = nameprep(s, ...)
	if host == "chat.host.example" then return "im.example" end
	return host
end

local dir = ENV_PROSODY_DIR
certificates = dir
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
run_as_root = true -- it binds the app's port 85, below 1024
c2s_ports = { 85 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "ping" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = true
allow_unencrypted_plain_auth = false

VirtualHost "im.example"
	ssl = { key = dir .. "/im.example.key", certificate = dir .. "/im.example.crt" }
