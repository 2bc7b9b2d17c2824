# Explorer requests (AE) to the Siebel sample target, as the design tool sends them:
# the design tree, a search, schemas, and the Refine Query and Add Event interactions.
# Run from the project folder: PYTHON home/samples/siebel/explore
import os, re, tempfile

samples = os.path.abspath('home/samples/siebel')
work = tempfile.mkdtemp()

def ae(name, request):
    path = os.path.join(work, name + '.xml')
    f = open(path, 'w')
    f.write(request)
    f.close()
    __iwaf__.processAE(path, path + '.out')
    reply = open(path + '.out').read()
    print reply
    return reply

info = ae('targetinfo', '<GETTARGETINFO><target>Siebel</target></GETTARGETINFO>')
tid = re.search('<tid>([^<]*)</tid>', info).group(1)
descriptor = re.search('(?s)<descriptor>.*</descriptor>', info).group(0)
sid = re.search('<sid>([^<]*)</sid>', ae('target', '<GETTARGET><tid>%s</tid>%s<duration>0</duration></GETTARGET>' % (tid, descriptor))).group(1)

def component(name, location, search=''):
    return ae(name, '<GETCOMPONENT><sid>%s</sid><component location="%s"%s/></GETCOMPONENT>' % (sid, location, search))

def schema(name, location):
    return ae(name, '<GETSCHEMA><sid>%s</sid><component location="%s"/></GETSCHEMA>' % (sid, location))

def run(name, location, interaction, command, params):
    return ae(name, '<RUNINTERACTION><sid>%s</sid><location>%s</location><interactionstr>%s</interactionstr>'
              '<command>%s</command><interaction>%s</interaction></RUNINTERACTION>' % (sid, location, interaction, command, params))

def table(name, rows):
    cells = ''.join(['<row><field>%s</field><field>%s</field></row>' % row for row in rows])
    return '<param name="%s" type="table"><layout><column name="Field Name"/><column name="Field Select"/></layout>%s</param>' % (name, cells)

component('objects', 'S/BO')
component('account', 'S/BO/Account/Account')
component('search', 'S/BS', ' searchSpec="PG*"')
schema('insert', 'S/BO/Account/Account/insert')
schema('queryrpc', 'S/BO/Account/Account/queryRPC')
schema('add', 'S/BS/PGMAVV Calculator/Add')

query = 'S/BO/Account/Account/queryEx'
ae('refine', '<GETINTERACTION><sid>%s</sid><location>%s</location><interactionstr>Refine Query</interactionstr></GETINTERACTION>' % (sid, query))
run('refine1', query, 'Refine Query', 'continue',
    '<param name="qname" type="string">ByCity</param><param name="iCount" type="int">1</param><param name="oCount" type="int">2</param>')
run('refine2', query, 'Refine Query', 'create',
    table('iFldNames', [('Input Filed 1', 'City')]) + table('oFldNames', [('Output Filed 1', 'Name'), ('Output Filed 2', 'City')]))
component('queries', query)
schema('bycity', query + '/ByCity')

run('event', 'S/IO/Sample Account', 'Add Event', 'convert',
    '<param name="nodename" type="string">AccountEvent</param><param name="filename" type="file">%s</param>'
    % os.path.join(samples, 'ListOfSampleAccount.xdr'))
component('events', 'S/IO/Sample Account')
schema('eventschema', 'S/IO/Sample Account/AccountEvent')
ae('release', '<RELEASETARGET><sid>%s</sid></RELEASETARGET>' % sid)
