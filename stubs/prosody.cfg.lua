-- Config template for Debian's prosody, standing in for the app's XMPP server (SystemConfig.XMPP_IP, domain
-- service.example). stubs/stack.sh fills in @DIR@ (the run folder) and @ROOT@ and starts prosody -F with it.
run_as_root = @ROOT@
data_path = "@DIR@/data"
interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
modules_disabled = { "s2s" }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "register"; "ping"; "posix" }
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }
ssl = { certificate = "@DIR@/certs/service.example.crt"; key = "@DIR@/certs/service.example.key" }
VirtualHost "service.example"
