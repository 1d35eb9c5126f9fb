-- The chat server for the app's sample providers: Debian's prosody on loopback.
run_as_root = true
local dir = ENV_PWD
data_path = dir .. "/data"
log = { info = dir .. "/data/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5322 }
c2s_require_encryption = false
authentication = "internal_hashed"
modules_enabled = { "roster", "saslauth", "disco", "ping", "groups", "offline" }
modules_disabled = { "s2s" }
groups_file = dir .. "/groups.txt"
VirtualHost "localhost"
