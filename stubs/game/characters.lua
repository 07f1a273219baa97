-- Stand-in for the game's list of characters, in the format ZEN Tower Tools reads and writes

chars={
	"ninja",
	"monk"
}
