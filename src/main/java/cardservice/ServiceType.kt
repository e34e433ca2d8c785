package cardservice

/** The debit card services of CardServiceFragment. */
enum class ServiceType { PIN_SET, CARD_ACTIVE, CARD_BLOCK }

/** The OTP channel that CardServiceFragment's icons pick. */
enum class JsonFetcher { SMS, EMAIL }

/** A card of the customer's card list (api_cards/get_cards_list_by_cif). */
class CardEntry(val number: String, val name: String)
