-- A Corona app that pays by card through plugin.library. Its arguments come from the
-- environment, with defaults for the gateway stand-in that example/run starts.
local library = require "plugin.library"

local function listener(event)
	print("event.name: " .. tostring(event.name))
	print("event.code: " .. tostring(event.code))
	print("event.jsonResponse: " .. tostring(event.jsonResponse))
end

local function readLine(path)
	local file = io.open(path, "r")
	if not file then
		return ""
	end
	local line = file:read("*l")
	file:close()
	return line
end

library.init(listener)

library.show(
	os.getenv("PUBLIC_KEY") or readLine(os.getenv("KEYFILE") or "target/gateway.key"),
	os.getenv("TRANSACTION_CONTEXT_DATA") or "example-context",
	os.getenv("ORDER_URL") or "http://localhost:18080/cardOrder",
	os.getenv("TRANSACTION_CONTEXT_VERSION") or "1",
	os.getenv("CARD_NUMBER") or "4970101122334455",
	os.getenv("CARD_CSC") or "123",
	os.getenv("CARD_EXPIRY_DATE") or "203012")
