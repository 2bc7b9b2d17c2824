/*
 * iwfdpars: the COBOL record description (FD / copybook) parser behind
 * com.melnero.legacymetadata.fd.nativeImpl.FDParser.
 *
 * nativeParse reads a COBOL source file (fixed format, columns 8-72 with the
 * indicator in column 7, or free format) and builds a tree:
 *   ROOT
 *     SEGMENT   one per 01/77 record, and one per OCCURS DEPENDING ON item
 *       GROUP   a group item
 *       FIELD   an elementary item (name, length in bytes, data type, decimals)
 *       DEFINE  an item that REDEFINES another one, and everything below it
 *     COMMENT   a comment line
 * Fixed OCCURS are expanded into copies; FD/SD entries, 66 and 88 levels are
 * skipped.  Data types are the LegacyField codes: 1 binary, 2 float, 3 double,
 * 4 packed, 5 zoned, 6 alphanumeric.  Error codes index FdErrorMessage.
 * Handles given to Java are node pointers; 0 means none.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define ERR_NONE        -1
#define ERR_MEMORY       0
#define ERR_READ         1
#define ERR_STMT_LONG    2
#define ERR_CONT         3
#define ERR_QUOTE        4
#define ERR_STATEMENT    5
#define ERR_LEVEL        6
#define ERR_EOF          7
#define ERR_OPEN         8
#define ERR_PICTURE      9
#define ERR_ODO_REDEF   10
#define ERR_NODES       11
#define ERR_LENGTH      12
#define ERR_SEGMENTS    13
#define ERR_ODO_SEGMENT 14
#define ERR_GROUP       15
#define ERR_PARMS       16

#define MAX_STMT     8192
#define MAX_TOKENS    512
#define MAX_NAME       63
#define MAX_CARD      255
#define MAX_NODES   65535
#define MAX_SEGMENTS 4096
#define MAX_RECLEN 1048576L

#define T_DISPLAY 0
#define T_BINARY  1
#define T_PACKED  2
#define T_FLOAT   3
#define T_DOUBLE  4
#define T_INDEX   5

static const char *ROOT = "ROOT", *SEGMENT = "SEGMENT", *GROUP = "GROUP",
    *FIELD = "FIELD", *DEFINE = "DEFINE", *COMMENT = "COMMENT";

typedef struct Node {
    char name[MAX_NAME + 1];
    const char *type;
    long length, dec, dtype, occurs;
    int level, usage, elem, odo, redef;
    struct Node *parent, *first, *last, *next, *prev, *all;
} Node;

typedef struct {
    Node *root, *all;
    long nodes, segments;
    int error, format;              /* format: 0 detect, 1 fixed, 2 free */
    char card[MAX_CARD + 1];
    /* while parsing */
    Node *stack[64];
    int depth;
} Ctx;

/* ---------------------------------------------------------------- tree */

static Node *newNode(Ctx *c, const char *type, const char *name)
{
    Node *n;
    if (c->nodes >= MAX_NODES) { c->error = ERR_NODES; return NULL; }
    n = (Node *) calloc(1, sizeof(Node));
    if (n == NULL) { c->error = ERR_MEMORY; return NULL; }
    n->type = type;
    strncpy(n->name, name, MAX_NAME);
    n->occurs = 1;
    n->usage = -1;
    n->all = c->all;
    c->all = n;
    c->nodes++;
    return n;
}

static void append(Node *parent, Node *n)
{
    n->parent = parent;
    n->prev = parent->last;
    if (parent->last) parent->last->next = n; else parent->first = n;
    parent->last = n;
}

static void insertAfter(Node *at, Node *n)
{
    n->parent = at->parent;
    n->prev = at;
    n->next = at->next;
    if (at->next) at->next->prev = n; else at->parent->last = n;
    at->next = n;
}

static void freeTree(Ctx *c)
{
    while (c->all) { Node *n = c->all; c->all = n->all; free(n); }
    c->root = NULL;
    c->nodes = c->segments = 0;
}

static Node *copyNode(Ctx *c, Node *src)
{
    Node *n = newNode(c, src->type, src->name), *ch;
    if (n == NULL) return NULL;
    n->length = src->length; n->dec = src->dec; n->dtype = src->dtype;
    n->level = src->level; n->usage = src->usage; n->elem = src->elem; n->redef = src->redef;
    for (ch = src->first; ch; ch = ch->next) {
        Node *k = copyNode(c, ch);
        if (k == NULL) return NULL;
        append(n, k);
    }
    return n;
}

static Node *nextTrav(Node *n)
{
    if (n->first) return n->first;
    while (n) {
        if (n->next) return n->next;
        n = n->parent;
    }
    return NULL;
}

/* ---------------------------------------------------------- statements */

static int eq(const char *a, const char *b) { return strcasecmp(a, b) == 0; }

static int isNumber(const char *s)
{
    if (*s == 0) return 0;
    for (; *s; s++) if (!isdigit((unsigned char) *s)) return 0;
    return 1;
}

static int usageOf(const char *t)
{
    if (eq(t, "DISPLAY")) return T_DISPLAY;
    if (eq(t, "COMP") || eq(t, "COMPUTATIONAL") || eq(t, "COMP-4") || eq(t, "COMPUTATIONAL-4")
        || eq(t, "COMP-5") || eq(t, "COMPUTATIONAL-5") || eq(t, "BINARY")) return T_BINARY;
    if (eq(t, "COMP-3") || eq(t, "COMPUTATIONAL-3") || eq(t, "PACKED-DECIMAL")) return T_PACKED;
    if (eq(t, "COMP-1") || eq(t, "COMPUTATIONAL-1")) return T_FLOAT;
    if (eq(t, "COMP-2") || eq(t, "COMPUTATIONAL-2")) return T_DOUBLE;
    if (eq(t, "INDEX") || eq(t, "POINTER")) return T_INDEX;
    return -1;
}

static int isKeyword(const char *t)
{
    static const char *words[] = { "PIC", "PICTURE", "USAGE", "VALUE", "VALUES", "OCCURS",
        "REDEFINES", "SIGN", "LEADING", "TRAILING", "JUSTIFIED", "JUST", "BLANK", "SYNC",
        "SYNCHRONIZED", "GLOBAL", "EXTERNAL", "INDEXED", "ASCENDING", "DESCENDING", NULL };
    int i;
    for (i = 0; words[i]; i++) if (eq(t, words[i])) return 1;
    return usageOf(t) >= 0;
}

/* Reads a picture string: storage characters, digits, decimals, and whether it is alphanumeric. */
static int picture(const char *p, long *count, long *digits, long *dec, int *alpha)
{
    int hasS = 0, hasV = 0, pos = 0;
    *count = *digits = *dec = 0;
    *alpha = 0;
    while (*p) {
        char ch = (char) toupper((unsigned char) *p++);
        long m = 1;
        if (*p == '(') {
            char *end;
            m = strtol(p + 1, &end, 10);
            if (end == p + 1 || *end != ')' || m <= 0) return ERR_PICTURE;
            p = end + 1;
        }
        switch (ch) {
        case 'X': case 'A':
            *alpha = 1; *count += m; break;
        case '9':
            *digits += m; *count += m; if (hasV) *dec += m; break;
        case 'S':
            if (hasS || pos != 0 || m != 1) return ERR_PICTURE;
            hasS = 1; break;
        case 'V':
            if (hasV || m != 1) return ERR_PICTURE;
            hasV = 1; break;
        case 'P':
            break;
        case 'C': case 'D':
            if (toupper((unsigned char) *p) != (ch == 'C' ? 'R' : 'B')) return ERR_PICTURE;
            p++; *alpha = 1; *count += 2; break;
        case 'Z': case '*': case 'B': case '0': case '/': case ',': case '.':
        case '+': case '-': case '$': case 'E':
            *alpha = 1; *count += m; break;
        default:
            return ERR_PICTURE;
        }
        pos++;
    }
    return *count == 0 ? ERR_PICTURE : ERR_NONE;
}

static int inheritedUsage(Node *n)
{
    for (; n; n = n->parent) if (n->usage >= 0) return n->usage;
    return T_DISPLAY;
}

/* Sets type, length and decimals of an elementary item from its picture and usage. */
static int elementary(Node *n, const char *pic, int signSeparate)
{
    long count = 0, digits = 0, dec = 0;
    int alpha = 0, usage = inheritedUsage(n);
    if (pic) {
        int e = picture(pic, &count, &digits, &dec, &alpha);
        if (e != ERR_NONE) return e;
    }
    n->elem = 1;
    n->dec = dec;
    switch (usage) {
    case T_FLOAT:  n->dtype = 2; n->length = 4; n->dec = 0; return ERR_NONE;
    case T_DOUBLE: n->dtype = 3; n->length = 8; n->dec = 0; return ERR_NONE;
    case T_INDEX:  n->dtype = 1; n->length = 4; n->dec = 0; return ERR_NONE;
    }
    if (pic == NULL) return ERR_PICTURE;
    if (usage == T_DISPLAY) {
        if (alpha) { n->dtype = 6; n->length = count; n->dec = 0; }
        else { n->dtype = 5; n->length = digits + (signSeparate ? 1 : 0); }
        return ERR_NONE;
    }
    if (alpha || digits == 0) return ERR_PICTURE;
    if (usage == T_PACKED) { n->dtype = 4; n->length = digits / 2 + 1; }
    else { n->dtype = 1; n->length = digits <= 4 ? 2 : digits <= 9 ? 4 : 8; }
    return ERR_NONE;
}

/* One data description entry, split into tokens. */
static int statement(Ctx *c, char **tok, int nt)
{
    int i = 1, level, signSeparate = 0;
    const char *pic = NULL;
    Node *n, *parent;

    if (!isNumber(tok[0])) {
        if (eq(tok[0], "FD") || eq(tok[0], "SD") || eq(tok[0], "RD") || eq(tok[0], "CD")
            || eq(tok[0], "COPY") || eq(tok[0], "EJECT") || eq(tok[0], "SKIP1")
            || eq(tok[0], "SKIP2") || eq(tok[0], "SKIP3"))
            return ERR_NONE;
        return ERR_STATEMENT;
    }
    if (strlen(tok[0]) > 2) return ERR_LEVEL;
    level = atoi(tok[0]);
    if (level == 66 || level == 88) return ERR_NONE;
    if (level < 1 || (level > 49 && level != 77)) return ERR_STATEMENT;

    if (i < nt && !isKeyword(tok[i])) {
        if (strlen(tok[i]) > MAX_NAME) return ERR_STATEMENT;
        n = newNode(c, GROUP, tok[i++]);
    } else {
        n = newNode(c, GROUP, "FILLER");
    }
    if (n == NULL) return c->error;
    n->level = level;

    while (i < nt) {
        const char *t = tok[i++];
        int u = usageOf(t);
        if (u >= 0) { n->usage = u; continue; }
        if (eq(t, "PIC") || eq(t, "PICTURE")) {
            if (i < nt && eq(tok[i], "IS")) i++;
            if (i >= nt) return ERR_PICTURE;
            pic = tok[i++];
        } else if (eq(t, "USAGE")) {
            if (i < nt && eq(tok[i], "IS")) i++;
            if (i >= nt || (n->usage = usageOf(tok[i++])) < 0) return ERR_STATEMENT;
        } else if (eq(t, "VALUE") || eq(t, "VALUES")) {
            if (i < nt && (eq(tok[i], "IS") || eq(tok[i], "ARE"))) i++;
            if (i < nt && eq(tok[i], "ALL")) i++;
            if (i++ >= nt) return ERR_STATEMENT;
        } else if (eq(t, "OCCURS")) {
            if (i >= nt || !isNumber(tok[i])) return ERR_STATEMENT;
            n->occurs = atol(tok[i++]);
            if (i < nt && eq(tok[i], "TO")) {
                if (++i >= nt || !isNumber(tok[i])) return ERR_STATEMENT;
                n->occurs = atol(tok[i++]);
            }
            if (i < nt && eq(tok[i], "TIMES")) i++;
            if (i < nt && eq(tok[i], "DEPENDING")) {
                if (++i < nt && eq(tok[i], "ON")) i++;
                if (i++ >= nt) return ERR_STATEMENT;
                n->odo = 1;
            }
            if (n->occurs < 1 || level == 1 || level == 77) return ERR_STATEMENT;
        } else if (eq(t, "ASCENDING") || eq(t, "DESCENDING") || eq(t, "INDEXED")) {
            while (i < nt && (eq(tok[i], "KEY") || eq(tok[i], "IS") || eq(tok[i], "BY"))) i++;
            while (i < nt && !isKeyword(tok[i])) i++;
        } else if (eq(t, "REDEFINES")) {
            if (i++ >= nt) return ERR_STATEMENT;
            n->redef = level != 1;
        } else if (eq(t, "SIGN") || eq(t, "LEADING") || eq(t, "TRAILING")) {
            if (eq(t, "SIGN")) {
                if (i < nt && eq(tok[i], "IS")) i++;
                if (i >= nt || !(eq(tok[i], "LEADING") || eq(tok[i], "TRAILING"))) return ERR_STATEMENT;
                i++;
            }
            if (i < nt && eq(tok[i], "SEPARATE")) {
                signSeparate = 1;
                if (++i < nt && eq(tok[i], "CHARACTER")) i++;
            }
        } else if (eq(t, "JUSTIFIED") || eq(t, "JUST")) {
            if (i < nt && eq(tok[i], "RIGHT")) i++;
        } else if (eq(t, "BLANK")) {
            if (i < nt && eq(tok[i], "WHEN")) i++;
            if (i >= nt || strncasecmp(tok[i++], "ZERO", 4) != 0) return ERR_STATEMENT;
        } else if (eq(t, "SYNC") || eq(t, "SYNCHRONIZED")) {
            if (i < nt && (eq(tok[i], "LEFT") || eq(tok[i], "RIGHT"))) i++;
        } else if (!eq(t, "GLOBAL") && !eq(t, "EXTERNAL")) {
            return ERR_STATEMENT;
        }
    }

    if (level == 1 || level == 77) {
        c->depth = 0;
        if (++c->segments > MAX_SEGMENTS) return ERR_SEGMENTS;
        n->type = SEGMENT;
        append(c->root, n);
        c->stack[c->depth++] = n;
        if (pic || n->usage == T_FLOAT || n->usage == T_DOUBLE || n->usage == T_INDEX) {
            Node *f = newNode(c, FIELD, n->name);
            if (f == NULL) return c->error;
            append(n, f);
            f->level = level;
            c->stack[0] = f;
            return elementary(f, pic, signSeparate);
        }
        return ERR_NONE;
    }
    while (c->depth > 0 && c->stack[c->depth - 1]->level >= level) c->depth--;
    if (c->depth == 0 || c->depth >= 64) return ERR_STATEMENT;
    parent = c->stack[c->depth - 1];
    if (parent->elem) return ERR_STATEMENT;
    append(parent, n);
    c->stack[c->depth++] = n;
    if (pic || n->usage == T_FLOAT || n->usage == T_DOUBLE || n->usage == T_INDEX) {
        n->type = FIELD;
        return elementary(n, pic, signSeparate);
    }
    return ERR_NONE;
}

/* ---------------------------------------------------------- post passes */

static void markDefine(Node *n)
{
    Node *ch;
    n->type = DEFINE;
    for (ch = n->first; ch; ch = ch->next) markDefine(ch);
}

/* REDEFINES subtrees become DEFINE nodes; an OCCURS DEPENDING ON item opens a new segment. */
static int shape(Ctx *c, Node *n, int inRedef, int inOccurs)
{
    Node *ch, *up, *s;
    if (n->redef) { markDefine(n); inRedef = 1; }
    if (n->odo) {
        strcpy(c->card, n->name);
        if (inRedef) return ERR_ODO_REDEF;
        if (inOccurs) return ERR_ODO_SEGMENT;
        for (up = n; up->type != SEGMENT; up = up->parent)
            for (s = up->next; s; s = s->next)
                if (s->type != COMMENT) return ERR_ODO_SEGMENT;
        if (++c->segments > MAX_SEGMENTS) return ERR_SEGMENTS;
        if (n->elem) {
            Node *f = copyNode(c, n);
            if (f == NULL) return c->error;
            append(n, f);
            n->elem = 0;
        }
        n->type = SEGMENT;
        n->occurs = 1;
    }
    for (ch = n->first; ch; ch = ch->next) {
        int e = shape(c, ch, inRedef, inOccurs || n->occurs > 1);
        if (e != ERR_NONE) return e;
    }
    return ERR_NONE;
}

/* Expands fixed OCCURS into copies placed after the item. */
static int expand(Ctx *c, Node *n)
{
    Node *ch = n->first;
    while (ch) {
        Node *after = ch, *following;
        long k;
        int e = expand(c, ch);
        if (e != ERR_NONE) return e;
        for (k = 1; k < ch->occurs; k++) {
            Node *copy = copyNode(c, ch);
            if (copy == NULL) return c->error;
            insertAfter(after, copy);
            after = copy;
        }
        ch->occurs = 1;
        following = after->next;
        ch = following;
    }
    return ERR_NONE;
}

/* Group length is the sum of its parts; a REDEFINES item adds nothing to its parent. */
static int measure(Ctx *c, Node *n)
{
    Node *ch;
    int any = 0;
    if (n->elem) return ERR_NONE;
    n->length = 0;
    n->dtype = 6;
    for (ch = n->first; ch; ch = ch->next) {
        int e;
        if (ch->type == COMMENT) continue;
        e = measure(c, ch);
        if (e != ERR_NONE) return e;
        any = 1;
        if (!ch->redef) n->length += ch->length;
    }
    strcpy(c->card, n->name);
    if (!any) return ERR_GROUP;
    return n->length > MAX_RECLEN ? ERR_LENGTH : ERR_NONE;
}

/* ---------------------------------------------------------- source text */

typedef struct {
    Ctx *c;
    char stmt[MAX_STMT + 1];
    int len;
    char card[MAX_CARD + 1];
    char quote;                     /* open literal's quote, or 0 */
    char litCard[MAX_CARD + 1];
} Reader;

static void setCard(char *dst, const char *line)
{
    size_t n = strcspn(line, "\r\n");
    if (n > MAX_CARD) n = MAX_CARD;
    memcpy(dst, line, n);
    dst[n] = 0;
}

static int endStatement(Reader *r)
{
    char *tok[MAX_TOKENS], *p = r->stmt;
    int nt = 0, e;
    r->stmt[r->len] = 0;
    while (*p) {
        char *start, *end;
        while (*p == ' ' || *p == '\t') p++;
        if (*p == 0) break;
        if (nt == MAX_TOKENS) return ERR_STMT_LONG;
        start = p;
        while (*p && *p != ' ' && *p != '\t') {
            if (*p == '\'' || *p == '"') {
                char q = *p++;
                while (*p && !(*p == q && p[1] != q)) p += (*p == q) ? 2 : 1;
                if (*p) p++;
            } else {
                p++;
            }
        }
        end = p;
        if (*p) p++;
        *end = 0;
        if (end - start > 1 && (end[-1] == ',' || end[-1] == ';') && start[0] != '\'' && start[0] != '"')
            end[-1] = 0;
        tok[nt++] = start;
    }
    r->len = 0;
    if (nt == 0) return ERR_NONE;
    strcpy(r->c->card, r->card);
    e = statement(r->c, tok, nt);
    return e;
}

/* Adds the code area of one line to the statements; a period followed by a space ends one. */
static int code(Reader *r, const char *text, const char *line, int fixed, int continued)
{
    const char *p = text;
    if (r->quote) {
        if (!continued) return fixed ? ERR_CONT : ERR_QUOTE;
        while (*p == ' ' || *p == '\t') p++;
        if (*p != r->quote) return ERR_CONT;
        p++;
    } else if (r->len > 0) {
        if (r->len >= MAX_STMT) return ERR_STMT_LONG;
        r->stmt[r->len++] = ' ';
    }
    for (; *p; p++) {
        char ch = *p;
        if (ch == '\r' || ch == '\n') break;
        if (!fixed && !r->quote && ch == '*' && p[1] == '>') break;
        if (r->len == 0 && (ch == ' ' || ch == '\t')) continue;
        if (r->len == 0) setCard(r->card, line);
        if (r->quote) {
            if (ch == r->quote) {
                if (p[1] == r->quote) {
                    if (r->len + 2 > MAX_STMT) return ERR_STMT_LONG;
                    r->stmt[r->len++] = ch;
                    r->stmt[r->len++] = *++p;
                    continue;
                }
                r->quote = 0;
            }
        } else if (ch == '\'' || ch == '"') {
            r->quote = ch;
            setCard(r->litCard, line);
        } else if (ch == '.' && (p[1] == 0 || isspace((unsigned char) p[1]))) {
            int e = endStatement(r);
            if (e != ERR_NONE) return e;
            continue;
        }
        if (r->len >= MAX_STMT) return ERR_STMT_LONG;
        r->stmt[r->len++] = ch;
    }
    return r->quote && !fixed ? ERR_QUOTE : ERR_NONE;
}

static int fixedLine(const char *line)
{
    int i, digits = 0;
    if (strlen(line) < 7 || strchr(" *-/D", line[6]) == NULL) return 0;
    for (i = 0; i < 6; i++) {
        if (isdigit((unsigned char) line[i])) digits++;
        else if (line[i] != ' ') return 0;
    }
    return digits == 0 || digits == 6;
}

static int readSource(Ctx *c, FILE *f)
{
    Reader *r = (Reader *) calloc(1, sizeof(Reader));
    char *line = NULL, *text;
    size_t cap = 0;
    int fixed = c->format == 1, decided = c->format != 0, e = ERR_NONE;
    if (r == NULL) return ERR_MEMORY;
    r->c = c;
    while (e == ERR_NONE && getline(&line, &cap, f) != -1) {
        char ind = ' ';
        const char *s = line;
        while (*s == ' ' || *s == '\t') s++;
        if (*s == '\r' || *s == '\n' || *s == 0) continue;
        if (!decided) { fixed = fixedLine(line); decided = 1; }
        if (fixed) {
            size_t n = strcspn(line, "\r\n");
            if (n > 72) line[72] = 0;
            ind = n > 6 ? line[6] : ' ';
            text = n > 7 ? line + 7 : (char *) "";
        } else {
            text = line;
            if (s[0] == '*' || s[0] == '/') ind = '*';
        }
        if (ind == '*' || ind == '/' || ind == 'D' || ind == 'd') {
            char name[MAX_NAME + 1];
            Node *n;
            const char *t = fixed ? text : s + 1;
            if (!fixed && t[0] == '>') t++;
            while (*t == ' ' || *t == '*') t++;
            setCard(name, t);
            name[MAX_NAME] = 0;
            n = newNode(c, COMMENT, name);
            if (n == NULL) { e = c->error; break; }
            append(c->root, n);
            continue;
        }
        if (r->quote && ind != '-') { strcpy(c->card, r->litCard); e = ERR_CONT; break; }
        e = code(r, text, line, fixed, ind == '-');
        if (e == ERR_STMT_LONG) strcpy(c->card, r->card);
        else if (e == ERR_CONT || e == ERR_QUOTE) strcpy(c->card, r->litCard);
    }
    if (e == ERR_NONE && ferror(f)) e = ERR_READ;
    if (e == ERR_NONE && r->quote) { strcpy(c->card, r->litCard); e = ERR_QUOTE; }
    if (e == ERR_NONE && r->len > 0) { strcpy(c->card, r->card); e = ERR_EOF; }
    free(line);
    free(r);
    return e;
}

/* ---------------------------------------------------------------- JNI */

#define CTX ((Ctx *) (intptr_t) ctx)
#define NODE ((Node *) (intptr_t) node)
#define HANDLE(n) ((jlong) (intptr_t) (n))
#define JNIFN(type, name) JNIEXPORT type JNICALL Java_com_melnero_legacymetadata_fd_nativeImpl_FDParser_##name

JNIFN(jlong, FdParser)(JNIEnv *env, jobject self)
{
    Ctx *c = (Ctx *) calloc(1, sizeof(Ctx));
    if (c) c->error = ERR_NONE;
    return HANDLE(c);
}

JNIFN(jlong, nativeSetFdParms)(JNIEnv *env, jobject self, jlong ctx, jstring parms)
{
    const char *s = (*env)->GetStringUTFChars(env, parms, NULL);
    char buf[MAX_CARD + 1], *t, *save;
    Ctx *c = CTX;
    c->error = ERR_NONE;
    setCard(buf, s);
    (*env)->ReleaseStringUTFChars(env, parms, s);
    for (t = strtok_r(buf, " ,;", &save); t; t = strtok_r(NULL, " ,;", &save)) {
        if (eq(t, "FIXED")) c->format = 1;
        else if (eq(t, "FREE")) c->format = 2;
        else { c->error = ERR_PARMS; strcpy(c->card, t); return ERR_PARMS; }
    }
    return 0;
}

JNIFN(jlong, nativeParse)(JNIEnv *env, jobject self, jlong ctx, jstring fd)
{
    Ctx *c = CTX;
    const char *path = (*env)->GetStringUTFChars(env, fd, NULL);
    FILE *f = fopen(path, "r");
    Node *seg;
    int e;
    (*env)->ReleaseStringUTFChars(env, fd, path);
    freeTree(c);
    c->card[0] = 0;
    c->depth = 0;
    if (f == NULL) { c->error = ERR_OPEN; return 0; }
    c->error = ERR_NONE;
    c->root = newNode(c, ROOT, "ROOT");
    e = c->root ? readSource(c, f) : ERR_MEMORY;
    fclose(f);
    for (seg = e == ERR_NONE ? c->root->first : NULL; seg && e == ERR_NONE; seg = seg->next) {
        if (seg->type == COMMENT) continue;
        e = shape(c, seg, 0, 0);
        if (e == ERR_NONE) e = expand(c, seg);
        if (e == ERR_NONE) e = measure(c, seg);
    }
    if (e != ERR_NONE) {
        c->error = e;
        freeTree(c);
        return 0;
    }
    c->card[0] = 0;
    return HANDLE(c->root);
}

JNIFN(jlong, nativeGetParseError)(JNIEnv *env, jobject self, jlong ctx) { return CTX->error; }
JNIFN(jstring, nativeGetParseErrorCard)(JNIEnv *env, jobject self, jlong ctx) { return (*env)->NewStringUTF(env, CTX->card); }
JNIFN(jstring, nativeGetNodeName)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return (*env)->NewStringUTF(env, NODE->name); }
JNIFN(jstring, nativeGetNodeType)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return (*env)->NewStringUTF(env, NODE->type); }
JNIFN(jlong, nativeGetNodeLength)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return NODE->length; }
JNIFN(jlong, nativeGetFldDec)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return NODE->dec; }
JNIFN(jlong, nativeGetNodeDataType)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return NODE->dtype; }
JNIFN(jlong, nativeGetParent)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(NODE->parent) : 0; }
JNIFN(jlong, nativeGetFirstNode)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(NODE->first) : 0; }
JNIFN(jlong, nativeGetLastNode)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(NODE->last) : 0; }
JNIFN(jlong, nativeGetNextNode)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(NODE->next) : 0; }
JNIFN(jlong, nativeGetPrevNode)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(NODE->prev) : 0; }
JNIFN(jlong, nativeGetNextTrav)(JNIEnv *env, jobject self, jlong ctx, jlong node) { return node ? HANDLE(nextTrav(NODE)) : 0; }

JNIFN(jlong, nativeDeInit)(JNIEnv *env, jobject self, jlong ctx)
{
    if (ctx) { freeTree(CTX); free(CTX); }
    return 0;
}
